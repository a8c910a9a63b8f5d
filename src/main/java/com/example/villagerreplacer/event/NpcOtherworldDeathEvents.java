/*
 * Villagers that die outside the afterlife are flagged, have their return point stored, get a
 * corpse, and have their tag queued; a server tick handler recreates them in the afterlife ten
 * ticks later. While there, villagers are held out of combat, and in OTHERWORLD an age counter
 * runs until they are moved to the dmzplus heaven or archived in saved data and removed. Players
 * who die keep their return point and eligibility flag through the death clone. reviveNpc and
 * reviveArchivedSouls bring entities back and consume their corpse. PENDING_RESPAWNS is the static
 * state shared by the death handler, which adds to it, and the tick handler, which drains it.
 */
package com.example.villagerreplacer.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcOtherworldDeathEvents {
    /**
     * Persistent-data keys. OTHERWORLD_DEATH marks a villager already sent to the afterlife, so a
     * later death there is final instead of sending it again.
     */
    public static final String OTHERWORLD_DEATH = "dmz_otherworld_death";
    public static final String REVIVE_ELIGIBLE = "dmz_otherworld_revive_eligible";
    public static final String RETURN_DIMENSION = "dmz_otherworld_return_dimension";
    public static final String RETURN_X = "dmz_otherworld_return_x";
    public static final String RETURN_Y = "dmz_otherworld_return_y";
    public static final String RETURN_Z = "dmz_otherworld_return_z";
    public static final String RETURN_Y_ROT = "dmz_otherworld_return_y_rot";
    public static final String RETURN_X_ROT = "dmz_otherworld_return_x_rot";
    public static final String HALO = "dmz_otherworld_halo";
    public static final String AFTERLIFE_AGE = "dmz_otherworld_age";
    /**
     * 20 * 60 * 5 = 6000 ticks, five minutes at 20 ticks per second, counted per villager in
     * AFTERLIFE_AGE and only while it stands in OTHERWORLD.
     */
    private static final int OTHERWORLD_WAIT_TICKS = 20 * 60 * 5;
    /**
     * Fixed arrival point, used only when the respawn target is OTHERWORLD; heaven arrivals use
     * that level's own spawn column instead.
     */
    private static final double OTHERWORLD_SPAWN_X = 0.036D;
    private static final double OTHERWORLD_SPAWN_Y = 41.3625D;
    private static final double OTHERWORLD_SPAWN_Z = 19.238D;
    /**
     * Held only in memory and touched from server-thread event handlers; entries leave it only
     * through finishQueuedTransfers.
     */
    private static final List<PendingRespawn> PENDING_RESPAWNS = new ArrayList<>();

    public static final ResourceKey<Level> OTHERWORLD = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation("dragonminez", "otherworld"));

    public static final ResourceKey<Level> DMZPLUS_HEAVEN = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation("dmzplus", "heaven"));

    /**
     * A null level gives false; only the two keys above count as afterlife.
     */
    public static boolean isAfterlife(Level level) {
        return level != null
                && (level.m_46472_().equals(OTHERWORLD)
                || level.m_46472_().equals(DMZPLUS_HEAVEN));
    }

    /**
     * Heaven wins only when dmzplus is loaded and its level exists; otherwise OTHERWORLD is
     * returned, which can itself be null.
     */
    public static ServerLevel preferredAfterlife(MinecraftServer server) {
        if (server == null) return null;

        if (ModList.get().isLoaded("dmzplus")) {
            ServerLevel heaven = server.m_129880_(DMZPLUS_HEAVEN);
            if (heaven != null) return heaven;
        }

        return server.m_129880_(OTHERWORLD);
    }

    /**
     * The reverse preference of preferredAfterlife: dead villagers land in OTHERWORLD first and
     * reach heaven only after the wait, unless OTHERWORLD is absent.
     */
    private static ServerLevel initialAfterlife(MinecraftServer server) {
        if (server == null) return null;

        ServerLevel otherworld = server.m_129880_(OTHERWORLD);
        if (otherworld != null) return otherworld;

        return preferredAfterlife(server);
    }

    private NpcOtherworldDeathEvents() {
    }

    /**
     * Players are never recreated here: a death inside the afterlife clears eligibility, while a
     * death elsewhere stores the return point and sets eligibility, and the method returns before
     * any villager logic.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void sendNpcToOtherworld(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && player.m_9236_() instanceof ServerLevel playerLevel) {
            if (isAfterlife(playerLevel)) {
                player.getPersistentData().m_128379_(REVIVE_ELIGIBLE, false);
            } else {
                rememberReturn(player, playerLevel);
                player.getPersistentData().m_128379_(REVIVE_ELIGIBLE, true);
            }
            return;
        }

        if (!(event.getEntity() instanceof Villager villager)) {
            return;
        }

        if (!(villager.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // The copy made in the afterlife carries this flag, so its death there ends it; revived
        // villagers have the flag removed and can be sent again.
        if (villager.getPersistentData().m_128471_(OTHERWORLD_DEATH)) {
            villager.getPersistentData().m_128379_(REVIVE_ELIGIBLE, false);
            return;
        }

        // Without any afterlife level the villager simply dies and none of the flags, return data
        // or corpse are written.
        ServerLevel afterlife = initialAfterlife(level.m_7654_());
        if (afterlife == null) return;

        rememberReturn(villager, level);

        CorpseDmzCompatibilityEvents.createNpcCorpse(villager, level);

        // These flags are set before the tag is filled below, so the queued copy carries them into
        // the afterlife.
        villager.getPersistentData().m_128379_(OTHERWORLD_DEATH, true);
        villager.getPersistentData().m_128379_(REVIVE_ELIGIBLE, true);
        villager.getPersistentData().m_128379_(HALO, true);

        CompoundTag entityTag = new CompoundTag();

        // The villager is recreated in the afterlife a few ticks later
        if (villager.m_20223_(entityTag)) {
            // If m_20223_ returns false nothing is queued, although the corpse and flags above
            // have already been made.
            PENDING_RESPAWNS.add(new PendingRespawn(entityTag, 10));
        }
    }

    @SubscribeEvent
    public static void finishQueuedTransfers(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each queued entry loses exactly one from its delay per
        // server tick.
        if (event.phase != TickEvent.Phase.END) return;

        // With no afterlife level, the loop is skipped and queued entries wait without counting
        // down.
        ServerLevel otherworld = initialAfterlife(event.getServer());
        if (otherworld == null) return;

        Iterator<PendingRespawn> iterator = PENDING_RESPAWNS.iterator();

        while (iterator.hasNext()) {
            PendingRespawn pending = iterator.next();
            // A delay of 10 reads 9 after the first tick and 0 after the tenth, which is when the
            // entity is recreated.
            pending.delay--;

            if (pending.delay > 0) continue;

            // The entry is removed after this call whether or not an entity was actually spawned.
            respawnInOtherworld(pending.entityTag, otherworld);
            iterator.remove();
        }
    }
    /**
     * Runs for every living entity each tick; anything other than a villager in an afterlife level
     * returns at once.
     */
    @SubscribeEvent
    public static void keepOtherworldNpcsPeaceful(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Villager villager)) return;
        if (!(villager.m_9236_() instanceof ServerLevel level)) return;
        if (!isAfterlife(level)) return;
        if (level.m_46472_().equals(OTHERWORLD)) {
            CompoundTag persistentData = villager.getPersistentData();
            // respawnInOtherworld sets the age to 0, so the first tick here stores 1 and the
            // 6000th tick reaches the limit.
            int age = persistentData.m_128451_(AFTERLIFE_AGE) + 1;
            persistentData.m_128405_(AFTERLIFE_AGE, age);
            if (age >= OTHERWORLD_WAIT_TICKS) {
                // When heaven cannot be reached, the villager is written to ArchivedSouls before
                // m_146870_ is called, so reviveArchivedSouls can bring it back; the return skips
                // the peace handling for that tick.
                ServerLevel heaven = ModList.get().isLoaded("dmzplus")
                        ? level.m_7654_().m_129880_(DMZPLUS_HEAVEN)
                        : null;
                if (heaven != null) {
                    moveNpcToHeaven(villager, heaven);
                } else {
                    ArchivedSouls.get(level.m_7654_()).add(villager);
                    villager.m_146870_();
                }
                return;
            }
        }
        // Matching is by lowercase substring, so "subdu" covers both "subdue" and "subduing" and
        // any task text containing it.
        String currentTask = villager.getPersistentData().m_128461_("dmz_current_task");
        String lowerTask = currentTask.toLowerCase(Locale.ROOT);
        // Evaluated before the four calls below pass null or false, so the first two checks see
        // the villager's state as it stood before this tick's reset.
        boolean allowedCombatRoutine = villager.m_5448_() != null
                || villager.m_5912_()
                || lowerTask.contains("rival")
                || lowerTask.contains("attack")
                || lowerTask.contains("fight")
                || lowerTask.contains("defend")
                || lowerTask.contains("subdu")
                || lowerTask.contains("catch")
                || lowerTask.contains("threat")
                || lowerTask.contains("confront");

        // These resets run every tick for every afterlife villager, whether or not a combat
        // routine was detected.
        villager.m_6710_(null);
        villager.m_6703_(null);
        villager.m_21335_(null);
        villager.m_21561_(false);

        // Emptying the task means the substring checks fail on the next tick unless something sets
        // the task again.
        if (allowedCombatRoutine) {
            villager.m_21573_().m_26573_();
            villager.getPersistentData().m_128473_("dmz_ai_attack_cooldown");
            villager.getPersistentData().m_128473_("dmz_ai_ki_cooldown");
            villager.getPersistentData().m_128359_("dmz_current_task", "");
        }
    }

    /**
     * Cancels any attack whose source entity is a villager in an afterlife level, whatever the
     * target, and runs at HIGHEST priority.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void blockOtherworldNpcAttacks(LivingAttackEvent event) {
        Entity attacker = event.getSource().m_7639_();
        if (!(attacker instanceof Villager villager)) return;
        if (!isAfterlife(villager.m_9236_())) return;

        event.setCanceled(true);
    }

    /**
     * Stores the dimension id as a string plus position and both rotations; reviveArchivedSouls
     * reads these back, while reviveNpc takes its coordinates from the caller.
     */
    private static void rememberReturn(LivingEntity entity, ServerLevel level) {
        entity.getPersistentData().m_128359_(RETURN_DIMENSION, level.m_46472_().m_135782_().toString());
        entity.getPersistentData().m_128347_(RETURN_X, entity.m_20185_());
        entity.getPersistentData().m_128347_(RETURN_Y, entity.m_20186_());
        entity.getPersistentData().m_128347_(RETURN_Z, entity.m_20189_());
        entity.getPersistentData().m_128350_(RETURN_Y_ROT, entity.m_146908_());
        entity.getPersistentData().m_128350_(RETURN_X_ROT, entity.m_146909_());
    }

    /**
     * Only death clones copy data; just these seven keys move across, so OTHERWORLD_DEATH, HALO
     * and AFTERLIFE_AGE do not, and keys missing on the old player are left untouched on the new
     * one.
     */
    @SubscribeEvent
    public static void retainPlayerOtherworldData(PlayerEvent.Clone event) {
        if (!event.isWasDeath()) return;

        CompoundTag old = event.getOriginal().getPersistentData();
        CompoundTag fresh = event.getEntity().getPersistentData();

        for (String key : new String[]{
                RETURN_DIMENSION, RETURN_X, RETURN_Y, RETURN_Z, RETURN_Y_ROT, RETURN_X_ROT, REVIVE_ELIGIBLE
        }) {
            if (old.m_128441_(key)) {
                fresh.m_128365_(key, old.m_128423_(key).m_6426_());
            }
        }
    }

    /**
     * Resetting Health, DeathTime, HurtTime and the ForgeData age makes the copy arrive unhurt and
     * restarts the 6000-tick count in keepOtherworldNpcsPeaceful.
     */
    private static void respawnInOtherworld(CompoundTag entityTag, ServerLevel otherworld) {
        entityTag.m_128350_("Health", 20.0F);
        entityTag.m_128376_("DeathTime", (short) 0);
        entityTag.m_128376_("HurtTime", (short) 0);
        entityTag.m_128469_("ForgeData").m_128405_(AFTERLIFE_AGE, 0);

        double x = OTHERWORLD_SPAWN_X;
        double y = OTHERWORLD_SPAWN_Y;
        double z = OTHERWORLD_SPAWN_Z;
        // For heaven, x and z centre on the spawn block and y takes the higher of spawn y and the
        // heightmap; spawn (10, 64, -3) with a heightmap of 70 gives (10.5, 70.1, -2.5).
        if (otherworld.m_46472_().equals(DMZPLUS_HEAVEN)) {
            BlockPos spawn = otherworld.m_220360_();
            int heightmapY = otherworld.m_6924_(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    spawn.m_123341_(),
                    spawn.m_123343_());
            x = spawn.m_123341_() + 0.5D;
            y = Math.max(spawn.m_123342_(), heightmapY) + 0.1D;
            z = spawn.m_123343_() + 0.5D;
        }
        // The lambda below can only capture effectively final locals, and x, y, z were reassigned
        // above.
        final double targetX = x;
        final double targetY = y;
        final double targetZ = z;

        Entity clone = EntityType.m_20645_(
                entityTag,
                otherworld,
                entity -> {
                    entity.m_7678_(targetX, targetY, targetZ, entity.m_146908_(), entity.m_146909_());
                    return entity;
                }
        );

        // A null result leaves nothing spawned, and the caller still drops the queued entry.
        if (clone == null) return;

        clone.m_20334_(0.0D, 0.0D, 0.0D);
        clone.f_19789_ = 0.0F;

        if (clone instanceof LivingEntity living) {
            living.m_21153_(living.m_21233_());
            living.f_19802_ = 100;
        }

        // A villager that died in this level may still lie there dying under the same UUID,
        // which would refuse the copy, so that body goes first.
        Entity body = otherworld.m_8791_(clone.m_20148_());
        if (body instanceof LivingEntity dying && !dying.m_6084_()) dying.m_146870_();
        otherworld.m_7967_(clone);
    }

    /**
     * The villager is removed only when the clone is a LivingEntity; otherwise it stays in
     * OTHERWORLD with its age past the limit and this is tried again on the next tick.
     */
    private static void moveNpcToHeaven(Villager npc, ServerLevel heaven) {
        CompoundTag tag = new CompoundTag();
        if (!npc.m_20223_(tag)) return;

        // Removing the age leaves no counter in heaven, where keepOtherworldNpcsPeaceful does not
        // count anyway.
        tag.m_128469_("ForgeData").m_128473_(AFTERLIFE_AGE);
        tag.m_128350_("Health", Math.max(1.0F, npc.m_21233_()));
        tag.m_128376_("DeathTime", (short) 0);
        tag.m_128376_("HurtTime", (short) 0);

        BlockPos spawn = heaven.m_220360_();
        int heightmapY = heaven.m_6924_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                spawn.m_123341_(),
                spawn.m_123343_());
        double x = spawn.m_123341_() + 0.5D;
        double y = Math.max(spawn.m_123342_(), heightmapY) + 0.1D;
        double z = spawn.m_123343_() + 0.5D;

        Entity clone = EntityType.m_20645_(
                tag,
                heaven,
                entity -> {
                    entity.m_7678_(x, y, z, entity.m_146908_(), entity.m_146909_());
                    return entity;
                });

        if (clone instanceof LivingEntity living) {
            living.m_21153_(living.m_21233_());
            living.m_20334_(0.0D, 0.0D, 0.0D);
            living.f_19789_ = 0.0F;
            npc.m_146870_();
            heaven.m_7967_(living);
        }
    }

    /**
     * Returns null when either argument is null, when the source is not in an afterlife level,
     * when m_20223_ fails, or when the result is not a LivingEntity or cannot be added to the
     * level.
     */
    public static LivingEntity reviveNpc(
            LivingEntity source,
            ServerLevel level,
            double x,
            double y,
            double z,
            float yRot,
            float xRot) {

        if (source == null || level == null) return null;
        if (!isAfterlife(source.m_9236_())) return null;

        CompoundTag entityTag = new CompoundTag();
        if (!source.m_20223_(entityTag)) return null;

        entityTag.m_128350_("Health", Math.max(1.0F, source.m_21233_()));
        entityTag.m_128376_("DeathTime", (short) 0);
        entityTag.m_128376_("HurtTime", (short) 0);
        // With OTHERWORLD_DEATH and HALO gone, a later death outside the afterlife sends this NPC
        // through sendNpcToOtherworld again.
        entityTag.m_128469_("ForgeData").m_128473_(OTHERWORLD_DEATH);
        entityTag.m_128469_("ForgeData").m_128473_(HALO);
        entityTag.m_128469_("ForgeData").m_128379_(REVIVE_ELIGIBLE, false);

        Entity clone = EntityType.m_20645_(
                entityTag,
                level,
                entity -> {
                    entity.m_7678_(x, y, z, yRot, xRot);
                    return entity;
                }
        );

        if (!(clone instanceof LivingEntity living)) return null;

        living.m_21153_(living.m_21233_());
        living.f_19802_ = 100;
        living.m_20334_(0.0D, 0.0D, 0.0D);
        living.f_19789_ = 0.0F;
        source.m_146870_();

        if (!level.m_7967_(living)) return null;

        // The corpse is consumed only once the revived entity has been added.
        CorpseDmzCompatibilityEvents.consumeNpcCorpse(living);

        return living;
    }

    /**
     * One queued transfer: the tag to recreate and the ticks left before finishQueuedTransfers
     * spawns it.
     */
    private static final class PendingRespawn {
        private final CompoundTag entityTag;
        private int delay;

        private PendingRespawn(CompoundTag entityTag, int delay) {
            this.entityTag = entityTag;
            this.delay = delay;
        }
    }

    /**
     * Villagers that outlived the wait with no heaven available, kept as saved data under ID in
     * the storage reached through server.m_129783_().m_8895_().
     */
    private static final class ArchivedSouls extends SavedData {
        private static final String ID = "villager_replacer_archived_afterlife_souls";
        final List<CompoundTag> souls = new ArrayList<>();

        static ArchivedSouls get(MinecraftServer server) {
            return server.m_129783_().m_8895_()
                    .m_164861_(ArchivedSouls::load, ArchivedSouls::new, ID);
        }

        static ArchivedSouls load(CompoundTag tag) {
            ArchivedSouls data = new ArchivedSouls();
            // Type id 10 selects compound entries, which matches what m_7176_ writes under
            // "Souls".
            ListTag list = tag.m_128437_("Souls", 10);
            for (int i = 0; i < list.size(); i++) data.souls.add(list.m_128728_(i));
            return data;
        }

        /**
         * At most one entry per UUID: an older entry with the same UUID is dropped before the new
         * one is added. ArchiveName holds the display text used for lookups by name.
         */
        void add(Villager npc) {
            CompoundTag tag = new CompoundTag();
            if (!npc.m_20223_(tag)) return;
            tag.m_128359_("ArchiveName", npc.m_7755_().getString());
            souls.removeIf(old -> old.m_128403_("UUID") && old.m_128342_("UUID").equals(npc.m_20148_()));
            souls.add(tag);
            m_77762_();
        }

        /**
         * Each soul is written through m_6426_ into a new list under "Souls", the key load reads
         * back.
         */
        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            for (CompoundTag soul : souls) list.add(soul.m_6426_());
            tag.m_128365_("Souls", list);
            return tag;
        }
    }

    public static int archivedSoulCount(MinecraftServer server) {
        return ArchivedSouls.get(server).souls.size();
    }

    /**
     * Names match case-insensitively against ArchiveName.
     */
    public static boolean hasArchivedSoul(MinecraftServer server, String name) {
        return ArchivedSouls.get(server).souls.stream()
                .anyMatch(soul -> soul.m_128461_("ArchiveName").equalsIgnoreCase(name));
    }

    /**
     * A target of "everyone", in any case, revives every archived soul; any other target revives
     * only the first entry whose name matches and succeeds. Entries that fail to spawn stay
     * archived, and the count of revived souls is returned.
     */
    public static int reviveArchivedSouls(MinecraftServer server, String target) {
        ArchivedSouls data = ArchivedSouls.get(server);
        boolean everyone = "everyone".equalsIgnoreCase(target);
        int revived = 0;
        Iterator<CompoundTag> iterator = data.souls.iterator();

        while (iterator.hasNext()) {
            CompoundTag tag = iterator.next();
            if (!everyone && !tag.m_128461_("ArchiveName").equalsIgnoreCase(target)) continue;

            CompoundTag forge = tag.m_128469_("ForgeData");
            ResourceLocation dimensionId = ResourceLocation.m_135820_(forge.m_128461_(RETURN_DIMENSION));
            // If the stored id cannot be parsed, or names a level that is not loaded, the level
            // from server.m_129783_() is used instead.
            ServerLevel level = dimensionId == null ? server.m_129783_()
                    : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimensionId));
            if (level == null) level = server.m_129783_();

            // Missing coordinates fall back to that level's spawn block, centred by 0.5 on x and z
            // and raised 0.1 on y.
            double x = forge.m_128441_(RETURN_X) ? forge.m_128459_(RETURN_X) : level.m_220360_().m_123341_() + 0.5D;
            double y = forge.m_128441_(RETURN_Y) ? forge.m_128459_(RETURN_Y) : level.m_220360_().m_123342_() + 0.1D;
            double z = forge.m_128441_(RETURN_Z) ? forge.m_128459_(RETURN_Z) : level.m_220360_().m_123343_() + 0.5D;
            forge.m_128473_(OTHERWORLD_DEATH);
            forge.m_128473_(HALO);
            forge.m_128379_(REVIVE_ELIGIBLE, false);
            tag.m_128350_("Health", 20.0F);
            tag.m_128376_("DeathTime", (short) 0);
            Entity clone = EntityType.m_20645_(tag, level,
                    entity -> {
                        entity.m_7678_(x, y, z, forge.m_128457_(RETURN_Y_ROT), forge.m_128457_(RETURN_X_ROT));
                        return entity;
                    });
            if (!(clone instanceof LivingEntity living)) continue;
            living.m_21153_(living.m_21233_());
            living.f_19802_ = 100;
            // An entry leaves the archive only when the level accepts the entity, and m_77762_ is
            // called after each removal.
            if (level.m_7967_(living)) {
                CorpseDmzCompatibilityEvents.consumeNpcCorpse(living);
                iterator.remove();
                data.m_77762_();
                revived++;
                if (!everyone) break;
            }
        }
        return revived;
    }
}
