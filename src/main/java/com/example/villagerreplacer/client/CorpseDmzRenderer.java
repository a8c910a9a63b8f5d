/*
 * Entity renderer registered for the Corpse mod's corpse type. When CorpseDmzRenderEvents has a
 * non-empty appearance for the entity id and the corpse is not a skeleton, it draws a DMZ villager
 * avatar lying at the corpse. Otherwise it hands the call to Corpse's own renderer, which is
 * loaded by reflection. Avatars live in the map shared with CorpseDmzRenderEvents, so an avatar
 * built by either class is reused by the other.
 */
package com.example.villagerreplacer.client;

import com.example.villagerreplacer.data.VillagerCharacterData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;

/**
 * Renders Corpse entities as a DMZ villager avatar when an appearance is
 * known, and otherwise delegates to Corpse's own renderer.
 */
public final class CorpseDmzRenderer extends EntityRenderer<Entity> {
    private final DMZVillagerRenderer dmz;
    /**
     * Null when CorpseRenderer cannot be loaded or built; then corpses without an avatar are not
     * drawn by this renderer.
     */
    private final EntityRenderer<Entity> fallback;
    /**
     * CorpseDmzRenderEvents' cache, keyed by entity id, so a newly remembered appearance or
     * leaving the world drops the avatar here too.
     */
    private final Map<Integer, Villager> avatars = CorpseDmzRenderEvents.AVATARS;

    @SuppressWarnings("unchecked")
    public CorpseDmzRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.dmz = new DMZVillagerRenderer(context);
        EntityRenderer<Entity> original = null;
        try {
            // Loaded by class name with a constructor that takes the renderer context, so there is
            // no compile-time dependency on the Corpse mod; any reflective failure leaves original
            // null.
            original = (EntityRenderer<Entity>) Class
                    .forName("de.maxhenkel.corpse.entities.CorpseRenderer")
                    .getConstructor(EntityRendererProvider.Context.class)
                    .newInstance(context);
        } catch(ReflectiveOperationException ignored) {
        }
        this.fallback = original;
    }

    @Override
    public ResourceLocation m_5478_(Entity entity) {
        return null;
    }

    @Override
    public void m_7392_(Entity corpse, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        CompoundTag appearance = CorpseDmzRenderEvents.appearance(corpse.m_19879_());
        // An unknown id, an empty tag and a skeleton corpse all take the fallback path.
        if(appearance == null || appearance.m_128456_() || isSkeleton(corpse)) {
            if(fallback != null) fallback.m_7392_(corpse, yaw, partialTick, pose, buffers, light);
            return;
        }

        super.m_7392_(corpse, yaw, partialTick, pose, buffers, light);
        // createAvatar runs only when no avatar exists for this id; an entry that
        // CorpseDmzRenderEvents.render made is reused as is.
        Villager avatar = avatars.computeIfAbsent(corpse.m_19879_(), ignored -> createAvatar(appearance));
        copyEquipment(corpse, avatar);
        avatar.m_6034_(corpse.m_20185_(), corpse.m_20186_(), corpse.m_20189_());
        avatar.f_19797_ = corpse.f_19797_;
        // The same push, two rotations, offset and pop as in CorpseDmzRenderEvents.render, so both
        // paths place the avatar identically.
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(-corpse.m_146908_()));
        pose.m_252781_(Axis.f_252403_.m_252977_(-90.0F));
        pose.m_85837_(0.0D, -1.0D, 0.125625D);
        dmz.m_7392_(avatar, 0.0F, partialTick, pose, buffers, light);
        pose.m_85849_();
    }

    /**
     * Builds the avatar in the level from m_91087_().f_91073_, loads the appearance into a DMZ
     * Character, and stores it on the villager with VillagerCharacterData before calling
     * m_21557_(true).
     */
    private Villager createAvatar(CompoundTag appearance) {
        Villager avatar = new Villager(EntityType.f_20492_, Minecraft.m_91087_().f_91073_);
        com.dragonminez.common.stats.character.Character character = new com.dragonminez.common.stats.character.Character();
        character.load(appearance);
        VillagerCharacterData.save(avatar, character);
        avatar.m_21557_(true);
        return avatar;
    }

    /**
     * A missing isSkeleton method or a reflective failure gives false, so the avatar path is
     * taken.
     */
    private static boolean isSkeleton(Entity corpse) {
        try {
            return Boolean.TRUE.equals(corpse.getClass().getMethod("isSkeleton").invoke(corpse));
        } catch(ReflectiveOperationException ignored) {
            return false;
        }
    }

    /**
     * List index i maps to EquipmentSlot.values()[i] up to the shorter length. Non-ItemStack
     * entries are skipped, and a reflective failure leaves the avatar unchanged.
     */
    private static void copyEquipment(Entity corpse, Villager avatar) {
        try {
            Object raw = corpse.getClass().getMethod("getEquipment").invoke(corpse);
            if(!(raw instanceof List<?> list)) return;
            EquipmentSlot[] slots = EquipmentSlot.values();
            for(int i = 0; i < slots.length && i < list.size(); i++) {
                if(list.get(i) instanceof ItemStack stack) avatar.m_8061_(slots[i], stack.m_41777_());
            }
        } catch(ReflectiveOperationException ignored) {
        }
    }
}
