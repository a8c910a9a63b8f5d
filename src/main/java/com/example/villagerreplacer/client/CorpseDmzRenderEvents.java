/*
 * Tracks Corpse appearance tags and the Villager avatars built from them on the client, and draws
 * a Corpse as a lying DMZ avatar by cancelling its normal living render. remember stores a tag per
 * entity id and drops that id's avatar. render builds or reuses the avatar, syncs its equipment
 * and position, then draws it with the renderer set by initialize. forget clears both maps on
 * logout. render does nothing until initialize has run.
 */
package com.example.villagerreplacer.client;

import com.example.villagerreplacer.data.VillagerCharacterData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only bridge between Corpse entities and the DMZ model. */
@Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CorpseDmzRenderEvents {
    /**
     * Both maps are keyed by client entity id. CorpseDmzRenderer draws from AVATARS too, and both
     * are cleared when the player leaves the world, because ids start over in the next session.
     */
    private static final Map<Integer, CompoundTag> APPEARANCES = new HashMap<>();
    static final Map<Integer, Villager> AVATARS = new HashMap<>();

    /**
     * Stays null until initialize is called from the villager renderer factory; render returns
     * early while it is null.
     */
    private static DMZVillagerRenderer renderer;

    private CorpseDmzRenderEvents(){}

    public static void initialize(EntityRendererProvider.Context context) {
        renderer = new DMZVillagerRenderer(context);
    }

    /**
     * Removing the cached avatar makes the next render build a fresh one from this new appearance,
     * instead of keeping the villager built from an older tag.
     */
    public static void remember(int entityId, CompoundTag appearance) {
        APPEARANCES.put(entityId, appearance.m_6426_());
        AVATARS.remove(entityId);
    }

    @SubscribeEvent
    public static void forget(ClientPlayerNetworkEvent.LoggingOut event) {
        APPEARANCES.clear();
        AVATARS.clear();
    }

    /**
     * Returns null for an unknown id. CorpseDmzRenderer treats null and m_128456_() tags alike as
     * "no appearance" and falls back.
     */
    public static CompoundTag appearance(int entityId) {
        CompoundTag tag = APPEARANCES.get(entityId);
        return tag == null ? null : tag.m_6426_();
    }

    @SubscribeEvent
    public static void render(RenderLivingEvent.Pre<?, ?> event) {
        Entity corpse = event.getEntity();
        // The class is matched by name, so this class needs no compile-time link to the Corpse
        // mod; every other living entity returns here untouched.
        if(!"de.maxhenkel.corpse.entities.CorpseEntity".equals(corpse.getClass().getName())) return;
        CompoundTag appearance = APPEARANCES.get(corpse.m_19879_());
        if(appearance == null || appearance.m_128456_() || renderer == null || Minecraft.m_91087_().f_91073_ == null) return;
        // Keep Corpse's skeleton as the default representation.
        if(isSkeleton(corpse)) return;

        // The avatar is built once per id: the appearance tag is loaded into a DMZ Character,
        // stored on a new Villager through VillagerCharacterData, and then m_21557_(true) is
        // applied. The map is shared with CorpseDmzRenderer, so either class may create the entry.
        Villager avatar = AVATARS.computeIfAbsent(corpse.m_19879_(), ignored -> {
            Villager created = new Villager(EntityType.f_20492_, Minecraft.m_91087_().f_91073_);
            com.dragonminez.common.stats.character.Character character = new com.dragonminez.common.stats.character.Character();
            character.load(appearance);
            VillagerCharacterData.save(created, character);
            created.m_21557_(true);
            return created;
        });
        // Equipment and position are re-applied on every frame, so changes on the corpse show up
        // on the cached avatar.
        copyEquipment(corpse, avatar);
        avatar.m_6034_(corpse.m_20185_(), corpse.m_20186_(), corpse.m_20189_());
        avatar.m_146922_(corpse.m_146908_());
        avatar.f_19859_ = corpse.f_19859_;
        avatar.f_19797_ = corpse.f_19797_;

        PoseStack pose = event.getPoseStack();
        // The push here and the pop below keep the rotations and offset from leaking into later
        // draws on the same pose stack.
        pose.m_85836_();
        // Lay the avatar flat along the corpse's facing.
        pose.m_252781_(Axis.f_252436_.m_252977_(-corpse.m_146908_()));
        pose.m_252781_(Axis.f_252403_.m_252977_(-90.0F));
        pose.m_85837_(0.0D, -1.0D, 0.125625D);
        renderer.m_7392_(avatar, 0.0F, event.getPartialTick(), pose, event.getMultiBufferSource(),
                event.getPackedLight());
        pose.m_85849_();
        // Cancelling only after the avatar is drawn keeps the corpse's own living render from
        // drawing over it.
        event.setCanceled(true);
    }

    /**
     * Calls the corpse's public isSkeleton by reflection. A missing method or any reflective
     * failure gives false, so the avatar is drawn.
     */
    private static boolean isSkeleton(Entity corpse) {
        try {
            return Boolean.TRUE.equals(corpse.getClass().getMethod("isSkeleton").invoke(corpse));
        } catch(ReflectiveOperationException ignored) {
            return false;
        }
    }

    /**
     * Pairs list index i with EquipmentSlot.values()[i] and stops at the shorter of the two. For
     * example, a 4-item list fills only the first 4 slots. Entries that are not ItemStack are
     * skipped, and a reflective failure leaves the avatar's equipment unchanged.
     */
    private static void copyEquipment(Entity corpse, Villager avatar) {
        try {
            Object raw = corpse.getClass().getMethod("getEquipment").invoke(corpse);
            if(!(raw instanceof List<?> equipment)) return;
            EquipmentSlot[] slots = EquipmentSlot.values();
            for(int i = 0; i < slots.length && i < equipment.size(); i++) {
                if(equipment.get(i) instanceof ItemStack stack) {
                    avatar.m_8061_(slots[i], stack.m_41777_());
                }
            }
        } catch(ReflectiveOperationException ignored) {
        }
    }
}
