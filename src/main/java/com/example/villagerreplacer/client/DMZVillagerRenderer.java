package com.example.villagerreplacer.client;

import com.dragonminez.common.stats.character.Character;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

/**
 * Draws villagers in their DragonMineZ character's look (race and gender from
 * VillagerCharacterData) over the shared villager texture.
 */
public class DMZVillagerRenderer extends EntityRenderer<Villager> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("villager_replacer", "textures/entity/dmz_villager.png");
    /** The look chosen by the latest render call, "" before the first one. */
    private String lastLook = "";

    public DMZVillagerRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(Villager villager) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(Villager villager, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // Reading the character gives a villager without one its random race first, so the look
        // stays the same on every later frame.
        lastLook = look(VillagerCharacterData.get(villager));
        super.m_7392_(villager, yaw, partialTick, pose, buffers, light);
    }

    public String lastLook() {
        return lastLook;
    }

    /**
     * "race/gender" in normalized form, e.g. "frost_demon/female". A blank race draws as human
     * and a blank gender as male.
     */
    static String look(Character character) {
        String race = VillagerCharacterData.normalizeRace(character.getRaceName());
        String gender = character.getGender() == null ? "" : character.getGender().trim().toLowerCase(Locale.ROOT);
        return (race.isBlank() ? "human" : race) + "/" + (gender.isBlank() ? "male" : gender);
    }
}
