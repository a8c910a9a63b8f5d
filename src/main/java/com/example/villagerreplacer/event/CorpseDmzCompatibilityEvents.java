/*
 * Links NPC and player deaths to the optional Corpse mod and carries DMZ appearance data onto the
 * bodies. Corpse classes are reached only through reflection or class-name checks, so this code
 * runs without them. For NPCs, createNpcCorpse builds a body tagged with the NPC's appearance, and
 * consumeNpcCorpse later discards it. For players, a death records the character appearance in a
 * pending map and the death location in persistent data. The appearance is attached when a corpse
 * with the matching owner UUID joins a level, and it is sent to each player who starts tracking
 * that corpse; a clone handler keeps the location keys across respawn.
 */
package com.example.villagerreplacer.event;

import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.network.CorpseAppearancePacket;
import com.example.villagerreplacer.network.NetworkHandler;
import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(
        modid = "villager_replacer",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class CorpseDmzCompatibilityEvents {
    public static final String ACTIVE = "villager_replacer_corpse_compat";
    public static final String DIMENSION = "villager_replacer_corpse_dimension";
    public static final String X = "villager_replacer_corpse_x";
    public static final String Y = "villager_replacer_corpse_y";
    public static final String Z = "villager_replacer_corpse_z";
    public static final String NPC_CORPSE_UUID = "villager_replacer_npc_corpse_uuid";
    public static final String NPC_SOUL_UUID = "villager_replacer_npc_soul_uuid";
    public static final String DMZ_APPEARANCE = "VillagerReplacerDmzAppearance";
    /**
     * Keyed by player UUID: filled on death and emptied when a corpse with that owner joins a
     * level. A player whose corpse never appears keeps the entry until their next death replaces
     * it.
     */
    private static final Map<UUID, CompoundTag> PENDING_PLAYER_APPEARANCE = new ConcurrentHashMap<>();

    private CorpseDmzCompatibilityEvents() {
    }

    /**
     * True only when all four mod ids are loaded; Corpse alone is not enough.
     */
    public static boolean isCompleteCorpseStackLoaded() {
        ModList mods = ModList.get();
        return mods.isLoaded("corpse")
                && mods.isLoaded("corpsecurioscompat")
                && mods.isLoaded("cosmeticarmorreworked")
                && mods.isLoaded("cosmeticcorpsecompat");
    }

    /**
     * Does nothing when Corpse is absent or the NPC died in an afterlife level. Any failure while
     * building the body is logged, and the NPC then gets no body and no NPC_CORPSE_UUID entry.
     */
    public static void createNpcCorpse(Villager npc, ServerLevel level) {
        if (!ModList.get().isLoaded("corpse")
                || NpcOtherworldDeathEvents.isAfterlife(level))
            return;
        // Corpse is optional, so its classes are reached through reflection
        try {
            // The random death id also becomes the body's corpse UUID, so it never matches a
            // player key in PENDING_PLAYER_APPEARANCE; the NPC's UUID fills the builder's second
            // slot.
            UUID deathId = UUID.randomUUID();
            Class<?> builderClass = Class.forName("de.maxhenkel.corpse.corelib.death.Death$Builder");
            Object builder = builderClass
                    .getConstructor(UUID.class, UUID.class)
                    .newInstance(deathId, npc.m_20148_());
            invoke(builder, "playerName", String.class, npc.m_7755_().getString());
            invoke(builder, "timestamp", long.class, System.currentTimeMillis());
            invoke(builder, "posX", double.class, npc.m_20185_());
            invoke(builder, "posY", double.class, npc.m_20186_());
            invoke(builder, "posZ", double.class, npc.m_20189_());
            invoke(builder, "dimension", String.class, level.m_46472_()
                    .m_135782_().toString());
            invoke(builder, "model", byte.class, (byte) 0);
            Class<?> deathClass = Class.forName("de.maxhenkel.corpse.corelib.death.Death");
            Object death = builderClass.getMethod("build").invoke(builder);
            Class<?> corpseClass = Class.forName("de.maxhenkel.corpse.entities.CorpseEntity");
            Object raw = corpseClass.getConstructor(Level.class).newInstance(level);
            // If the constructed object is not an Entity, the method returns without spawning
            // anything or logging.
            if (!(raw instanceof Entity corpse))
                return;
            corpseClass.getMethod("setDeath", deathClass).invoke(raw, death);
            corpseClass.getMethod("setCorpseUUID", UUID.class).invoke(raw, deathId);
            corpseClass.getMethod("setCorpseName", String.class)
                    .invoke(raw, npc.m_7755_().getString());
            NonNullList<ItemStack> equipment = NonNullList.m_122779_();
            // One entry per equipment slot, in EquipmentSlot.values() order, with empty slots
            // included.
            for (EquipmentSlot slot : EquipmentSlot.values())
                equipment.add(npc.m_6844_(slot).m_41777_());
            corpseClass.getMethod("setEquipment", NonNullList.class)
                    .invoke(raw, equipment);
            corpse.m_7678_(npc.m_20185_(), npc.m_20186_(), npc.m_20189_(),
                    npc.m_146908_(), npc.m_146909_());
            corpse.getPersistentData().m_128362_(NPC_SOUL_UUID, npc.m_20148_());
            corpse.getPersistentData().m_128365_(DMZ_APPEARANCE,
                    VillagerCharacterData.get(npc).save());
            // The body's id is stored on the NPC only if the level accepted the entity, so
            // consumeNpcCorpse never searches for a body that was not added.
            if (level.m_7967_(corpse))
                npc.getPersistentData().m_128362_(NPC_CORPSE_UUID,
                        corpse.m_20148_());
        } catch (Throwable error) {
            LogUtils.getLogger().warn("Could not create optional NPC Corpse body",
                    error);
        }
    }

    /**
     * Searches every server level and removes the first entity with the recorded id. The key is
     * cleared even when no body is found, so a second call does nothing. Null souls, souls without
     * the key, and levels with no server return at once.
     */
    public static void consumeNpcCorpse(LivingEntity soul) {
        if (soul == null
                || !soul.getPersistentData().m_128403_(NPC_CORPSE_UUID)
                || soul.m_9236_().m_7654_() == null)
            return;
        UUID corpseId = soul.getPersistentData().m_128342_(NPC_CORPSE_UUID);
        for (ServerLevel level : soul.m_9236_().m_7654_()
                .m_129785_()) {
            Entity corpse = level.m_8791_(corpseId);
            if (corpse != null) {
                corpse.m_146870_();
                break;
            }
        }
        soul.getPersistentData().m_128473_(NPC_CORPSE_UUID);
    }

    /**
     * getMethod matches the exact declared parameter type, so primitive setters need classes such
     * as long.class; reflection unboxes the boxed value.
     */
    private static void invoke(Object target, String name, Class<?> type,
                               Object value) throws Exception {
        target.getClass().getMethod(name, type).invoke(target, value);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void rememberCorpseLocation(LivingDeathEvent event) {
        if (!ModList.get().isLoaded("corpse"))
            return;
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level))
            return;
        // Appearance is captured on every player death while Corpse is loaded, even in an
        // afterlife level; the location keys below are written only outside one.
        player.getCapability(StatsCapability.INSTANCE)
                .ifPresent(given -> PENDING_PLAYER_APPEARANCE.put(player.m_20148_(),
                        given.getCharacter()
                                .save()));
        if (NpcOtherworldDeathEvents.isAfterlife(level))
            return;
        CompoundTag data = player.getPersistentData();
        data.m_128379_(ACTIVE, true);
        data.m_128359_(DIMENSION, level.m_46472_().m_135782_().toString());
        data.m_128347_(X, player.m_20185_());
        data.m_128347_(Y, player.m_20186_());
        data.m_128347_(Z, player.m_20189_());
    }

    @SubscribeEvent
    public static void attachPlayerAppearance(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_
                || !ModList.get().isLoaded("corpse")
                || !isCorpse(event.getEntity()))
            return;
        // The corpse's owner must equal the dead player's UUID for the pending appearance to
        // attach; removing the entry makes each capture apply to at most one corpse.
        UUID owner = corpseOwner(event.getEntity());
        if (owner == null)
            return;
        CompoundTag appearance = PENDING_PLAYER_APPEARANCE.remove(owner);
        if (appearance != null)
            event.getEntity().getPersistentData().m_128365_(DMZ_APPEARANCE,
                    appearance.m_6426_());
    }

    @SubscribeEvent
    public static void syncAppearance(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer watcher)
                || !isCorpse(event.getTarget()))
            return;
        CompoundTag appearance = event.getTarget().getPersistentData()
                .m_128469_(DMZ_APPEARANCE);
        // A corpse with no stored appearance sends nothing.
        if (appearance.m_128456_())
            return;
        // Only the player who started tracking receives the packet, which names the corpse by its
        // network entity id.
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> watcher),
                new CorpseAppearancePacket(event.getTarget().m_19879_(),
                        appearance.m_6426_()));
    }

    private static boolean isCorpse(Entity entity) {
        // Compares the exact class name, so Corpse classes are never loaded here and subclasses do
        // not count.
        return "de.maxhenkel.corpse.entities.CorpseEntity"
                .equals(entity.getClass().getName());
    }

    private static UUID corpseOwner(Entity corpse) {
        try {
            Object value = corpse.getClass().getMethod("getCorpseUUID")
                    .invoke(corpse);
            // Only an Optional holding a UUID yields an owner; an empty Optional, another return
            // type or a missing method gives null.
            return value instanceof Optional<?> optional
                    && optional.orElse(null) instanceof UUID uuid ? uuid : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    @SubscribeEvent
    public static void retainCorpseLocation(PlayerEvent.Clone event) {
        // Only respawns after death copy data, and each of the five keys is copied only if
        // present.
        if (!event.isWasDeath() || !ModList.get().isLoaded("corpse"))
            return;
        CompoundTag oldData = event.getOriginal().getPersistentData();
        CompoundTag newData = event.getEntity().getPersistentData();
        for (String key : new String[]{ACTIVE, DIMENSION, X, Y, Z}) {
            if (oldData.m_128441_(key))
                newData.m_128365_(key, oldData.m_128423_(key).m_6426_());
        }
    }
}
