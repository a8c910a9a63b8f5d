package com.example.villagerreplacer.client;

import com.dragonminez.common.stats.character.Character;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.WanderingTrader;

/**
 * Draws the wandering trader as a DragonMineZ character over its own texture. A trader that
 * carries a character under VillagerCharacterData.KEY wears that look; any other draws as human.
 */
public class WanderingTraderReplacementRenderer extends EntityRenderer<WanderingTrader> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("villager_replacer", "textures/entity/wandering_trader.png");
    /** The look chosen by the latest render call, "" before the first one. */
    private String lastLook = "";

    public WanderingTraderReplacementRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(WanderingTrader trader) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(WanderingTrader trader, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // Unlike villagers, a trader is never given a random character; it is only read.
        Character character = new Character();
        if (trader.getPersistentData().m_128441_(VillagerCharacterData.KEY)) {
            character.load(trader.getPersistentData().m_128469_(VillagerCharacterData.KEY));
        }
        lastLook = DMZVillagerRenderer.look(character);
        super.m_7392_(trader, yaw, partialTick, pose, buffers, light);
    }

    public String lastLook() {
        return lastLook;
    }
}
