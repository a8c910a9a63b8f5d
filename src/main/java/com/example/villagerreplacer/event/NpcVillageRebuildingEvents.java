/*
 * Remembers village blocks that are broken or caught in explosions, and has a mason villager put
 * them back. Ownership data for each level records which positions villagers or players placed,
 * plus expansion anchors. remember uses these to decide what to queue in REPAIRS, which is
 * in-memory and per dimension. On every tenth server tick, work scans each level's queue in
 * insertion order. It drops entries whose spot is filled, walks the nearest mason toward an entry,
 * or places the block once the mason is close, the entry is ready and one matching item is taken.
 * Placement events and the two public methods update the ownership sets that isVillageBlock reads.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Queues village blocks that were broken or blown up and lets a nearby mason villager restore them.
 *
 * <p>Blocks placed by players are tracked as player-owned and are never restored.
 */
@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcVillageRebuildingEvents {
    /**
     * Persistent-data key for the mason's previous main-hand item while it carries a repair block.
     * holdRepairBlock writes it once and restoreRepairHand reads and clears it.
     */
    private static final String REPAIR_HAND = "dmz_mason_repair_previous_hand";
    /**
     * A LinkedHashMap keeps insertion order, so its first key is the oldest entry. The cap in
     * remember and the front-to-back scan in work both rely on this. Queued repairs live only in
     * memory; Ownership does not save them.
     */
    private static final Map<ResourceKey<Level>, LinkedHashMap<BlockPos, Repair>> REPAIRS = new HashMap<>();
    private static final int MAX_PENDING_PER_DIMENSION = 4096;

    /**
     * readyAt is the earliest value of level.m_46467_() at which work may place the state.
     */
    private record Repair(BlockState state, long readyAt) {}

    @SubscribeEvent
    public static void broken(BlockEvent.BreakEvent event) {
        // Queues the state carried by the break event, if remember accepts the position.
        if (event.getLevel() instanceof ServerLevel level)
            remember(level, event.getPos(), event.getState());
    }

    @SubscribeEvent
    public static void placed(BlockEvent.EntityPlaceEvent event) {
        // A villager placement moves the position from the player set to the npc set, and a player
        // placement does the reverse. Placements by other entities change nothing. A player-owned
        // position is later rejected by isVillageBlock, so it is never queued.
        if (event.getLevel() instanceof ServerLevel level) {
            Ownership data = Ownership.get(level);
            long packed = event.getPos().m_121878_();
            if (event.getEntity() instanceof Villager) {
                data.player.remove(packed);
                data.npc.add(packed);
                data.m_77762_();
            } else if (event.getEntity() instanceof Player) {
                data.npc.remove(packed);
                data.player.add(packed);
                data.m_77762_();
            }
        }
    }

    @SubscribeEvent
    public static void exploded(ExplosionEvent.Detonate event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Reads each affected position's state from the level as the event reports it, so the
            // explosion's targets are what gets queued.
            for (BlockPos pos : event.getAffectedBlocks()) remember(level, pos, level.m_8055_(pos));
        }
    }

    private static void remember(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.m_60795_() || state.m_155947_() || !isVillageBlock(level, pos)) {
            return;
        }
        LinkedHashMap<BlockPos, Repair> repairs = REPAIRS.computeIfAbsent(level.m_46472_(), ignored -> new LinkedHashMap<>());
        // Once 4096 entries are queued, the first-inserted one is evicted before the new one is
        // added. This happens even when the new position is already queued and putIfAbsent then
        // ignores it.
        if (repairs.size() >= MAX_PENDING_PER_DIMENSION) {
            BlockPos oldest = repairs.keySet().iterator().next();
            repairs.remove(oldest);
        }
        // putIfAbsent keeps the first recorded state and delay for a position, so breaking it
        // again does not reset readyAt. For example, queued at 1000, it becomes ready at 1100.
        repairs.putIfAbsent(pos.m_7949_(), new Repair(state, level.m_46467_() + 100L));
    }

    @SubscribeEvent
    public static void work(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase and when m_129921_() is a multiple of 10, for example 10, 20
        // and 30.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 10 != 0) return;
        for (ServerLevel level : event.getServer().m_129785_()) {
            LinkedHashMap<BlockPos, Repair> repairs = REPAIRS.get(level.m_46472_());
            if (repairs == null || repairs.isEmpty()) continue;
            // An explicit iterator lets finished or obsolete entries be removed during the scan.
            Iterator<Map.Entry<BlockPos, Repair>> iterator = repairs.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<BlockPos, Repair> entry = iterator.next();
                BlockPos pos = entry.getKey();
                Repair repair = entry.getValue();
                // Positions that fail this check stay queued for a later pass.
                if (!level.m_46805_(pos)) {
                    continue;
                }
                BlockState current = level.m_8055_(pos);
                // The spot has been filled by something else, so the repair is dropped rather than
                // placed over it, and a mason walking to it gives up and gets its own item back.
                if (!current.m_60795_() && !current.m_247087_()) {
                    // Searches a box expanded by 48 around the spot for masons whose stored target
                    // equals this position's long form.
                    for (Villager mason : level.m_6443_(Villager.class, new AABB(pos).m_82400_(48.0),
                            v -> v.getPersistentData().m_128441_("dmz_mason_repair_target")
                                    && v.getPersistentData().m_128454_("dmz_mason_repair_target") == pos.m_121878_())) {
                        mason.getPersistentData().m_128473_("dmz_mason_repair_target");
                        restoreRepairHand(mason);
                    }
                    iterator.remove();
                    continue;
                }
                // With no mason nearby, the entry stays queued and the scan moves on to the next
                // one.
                Villager worker = nearestWorker(level, pos);
                if (worker == null) {
                    continue;
                }
                // Too far away: walk towards the damage while holding the block to be placed.
                if (worker.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5) > 7.0) {
                    // Passes come every 10 ticks, so the path is re-issued on every other pass
                    // (when the worker's f_19797_ is in the first half of 20), not on every pass.
                    if (worker.f_19797_ % 20 < 10) {
                        worker.m_21573_().m_26519_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.65);
                    }
                    // The target is stored so the filled-spot cleanup above can find this mason
                    // and give back its hand item.
                    worker.getPersistentData().m_128356_("dmz_mason_repair_target", pos.m_121878_());
                    worker.getPersistentData().m_128359_("dmz_current_task", "Going to repair village damage");
                    holdRepairBlock(worker, repair.state().m_60734_().m_5456_());
                    // Stops this level's scan, so at most one entry per level per pass gets a
                    // walking mason. Entries behind it wait.
                    break;
                }
                // A block is placed only once it is ready, the worker is within the 7.0 bound and
                // one of the block's item is taken from the worker's inventory or a nearby
                // container. It is then recorded as NPC-owned, so breaking it again queues it again.
                if (level.m_46467_() >= repair.readyAt()
                        && consumeMaterial(level, worker, repair.state().m_60734_().m_5456_())) {
                    // Sets the saved state with flag value 3.
                    level.m_7731_(pos, repair.state(), 3);
                    Ownership ownership = Ownership.get(level);
                    ownership.npc.add(pos.m_121878_());
                    ownership.m_77762_();
                    if (worker.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5) <= 10.0)
                        worker.m_6674_(InteractionHand.MAIN_HAND);
                    worker.getPersistentData().m_128473_("dmz_mason_repair_target");
                    worker.getPersistentData().m_128359_("dmz_current_task", "Finished a village repair");
                    restoreRepairHand(worker);
                    iterator.remove();
                    // At most one block is placed per level per pass.
                    break;
                }
            }
        }
    }

    /**
     * Tries the mason's own inventory first, then containers around it. Returns true after taking
     * exactly one item.
     */
    private static boolean consumeMaterial(ServerLevel level, Villager worker, Item required) {
        // An entry whose block gives Items.f_41852_ never finds material and so is never placed.
        if (required == Items.f_41852_) return false;
        if (take(worker.m_35311_(), required)) return true;
        BlockPos center = worker.m_20183_();
        // Scans a 25 by 11 by 25 box around the mason, trimmed to a diamond where |x| + |z| is at
        // most 18. For example, offset (12, 6) is scanned but (12, 12), whose sum is 24, is not.
        // The first container holding the item supplies it.
        for (int y = -5; y <= 5; y++) {
            for (int x = -12; x <= 12; x++) {
                for (int z = -12; z <= 12; z++) {
                    if (Math.abs(x) + Math.abs(z) <= 18
                            && level.m_7702_(center.m_7918_(x, y, z)) instanceof Container container
                            && take(container, required)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Shrinks the first matching slot by one and notifies the container. Returns false if no slot
     * matches.
     */
    private static boolean take(Container inventory, Item required) {
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (stack.m_150930_(required)) {
                stack.m_41774_(1);
                inventory.m_6596_();
                return true;
            }
        }
        return false;
    }

    /**
     * The original hand is saved only when no saved copy exists yet. Otherwise repeated passes
     * would overwrite it with the repair block. The mason then holds a fresh single stack for
     * display; this stack is not the one consumeMaterial uses.
     */
    private static void holdRepairBlock(Villager mason, Item required) {
        if (required == Items.f_41852_) return;
        if (!mason.getPersistentData().m_128441_(REPAIR_HAND)) {
            CompoundTag saved = new CompoundTag();
            mason.m_21205_().m_41739_(saved);
            mason.getPersistentData().m_128365_(REPAIR_HAND, saved);
        }
        if (!mason.m_21205_().m_150930_(required))
            mason.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(required));
    }

    /**
     * Without a saved hand nothing changes. Otherwise the saved item is re-equipped and the key is
     * removed, so a later holdRepairBlock saves anew.
     */
    private static void restoreRepairHand(Villager mason) {
        if (!mason.getPersistentData().m_128441_(REPAIR_HAND)) return;
        mason.m_8061_(EquipmentSlot.MAINHAND,
                ItemStack.m_41712_(mason.getPersistentData().m_128469_(REPAIR_HAND)));
        mason.getPersistentData().m_128473_(REPAIR_HAND);
    }

    /**
     * The player set is checked first, so a player-owned position is rejected even inside a
     * village structure.
     */
    private static boolean isVillageBlock(ServerLevel level, BlockPos pos) {
        Ownership ownership = Ownership.get(level);
        long packed = pos.m_121878_();
        if (ownership.player.contains(packed)) return false;
        if (ownership.npc.contains(packed)) return true;

        // Otherwise fall back to village structures, Areas villages, and proximity to NPC-owned blocks or expansions.
        if (level.m_215010_().m_220491_(pos, StructureTags.f_215889_).m_73603_()) return true;
        if (insideAreasVillage(level, pos)) return true;
        // m_123331_ is compared with squared radii. For example, an npc block offset 20, 0, 20
        // gives 800, which is within 1024. Each call scans every stored position.
        for (long npc : ownership.npc) if (BlockPos.m_122022_(npc).m_123331_(pos) <= 32.0 * 32.0) return true;
        // Expansion anchors use a wider radius of 48, which is 2304 squared.
        for (long anchor : ownership.expanded) if (BlockPos.m_122022_(anchor).m_123331_(pos) <= 48.0 * 48.0) return true;
        return false;
    }

    /** Records an expansion anchor; blocks near it count as village blocks. */
    public static void reserveNpcExpansion(ServerLevel level, BlockPos center) {
        // Anchors only accumulate; nothing in this class removes them.
        Ownership data = Ownership.get(level);
        data.expanded.add(center.m_121878_());
        data.m_77762_();
    }

    /** Marks the block at the given position as NPC-owned. */
    public static void markNpcInfrastructure(ServerLevel level, BlockPos pos) {
        // Also clears any earlier player ownership, so this call overrides a player's placement.
        Ownership data = Ownership.get(level);
        data.player.remove(pos.m_121878_());
        data.npc.add(pos.m_121878_());
        data.m_77762_();
    }

    private static boolean insideAreasVillage(ServerLevel level, BlockPos pos) {
        // Reads the optional Areas mod's data reflectively; any failure means "not inside".
        try {
            Class<?> vars = Class.forName("com.natamus.areas_common_forge.data.AreaVariables");
            Object all = vars.getField("areaObjects").get(null);
            // The outer map is looked up by the level object itself; any other shape counts as not
            // inside.
            if (!(all instanceof Map<?, ?> dimensions) || !(dimensions.get(level) instanceof Map<?, ?> areas)) return false;
            for (Object area : areas.values()) {
                BlockPos center = (BlockPos) area.getClass().getField("location").get(area);
                int radius = area.getClass().getField("radius").getInt(area);
                // An area counts only if its center passes m_8802_ or lies in a village-tagged
                // structure.
                boolean villageCenter = level.m_8802_(center)
                        || level.m_215010_().m_220491_(center, StructureTags.f_215889_).m_73603_();
                // The test is a square in x and z, and y is ignored. For example, radius 16 around
                // x = 100 covers x from 84 to 116.
                if (villageCenter && Math.abs(pos.m_123341_() - center.m_123341_()) <= radius
                        && Math.abs(pos.m_123343_() - center.m_123343_()) <= radius) return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Picks the closest villager that passes m_6084_, fails m_6162_ and has the MASON job. It must
     * measure below 48 squared. On ties the first one found is kept, because the comparison is
     * strict.
     */
    private static Villager nearestWorker(ServerLevel level, BlockPos pos) {
        Villager best = null;
        double distance = 48.0 * 48.0;
        for (Villager villager : level.m_6443_(Villager.class, new AABB(pos).m_82400_(48.0), v -> v.m_6084_() && !v.m_6162_() && VillagerCivilizationData.getJob(v) == VillagerJob.MASON)) {
            double candidate = villager.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
            if (candidate < distance) {
                best = villager;
                distance = candidate;
            }
        }
        return best;
    }

    /**
     * Per-level saved data holding three sets of positions in long form: player-placed, npc-placed
     * and expansion anchors.
     */
    private static final class Ownership extends SavedData {
        private static final String ID = "villager_replacer_village_ownership";
        final Set<Long> player = new HashSet<>();
        final Set<Long> npc = new HashSet<>();
        final Set<Long> expanded = new HashSet<>();

        /**
         * Fetches this level's instance under ID, loading it with load or creating an empty one.
         */
        static Ownership get(ServerLevel level) {
            return level.m_8895_().m_164861_(Ownership::load, Ownership::new, ID);
        }

        static Ownership load(CompoundTag tag) {
            Ownership data = new Ownership();
            for (long v : tag.m_128467_("Player")) data.player.add(v);
            for (long v : tag.m_128467_("Npc")) data.npc.add(v);
            for (long v : tag.m_128467_("Expanded")) data.expanded.add(v);
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            // Each set is written as a long array under its own key, the same keys load reads. The
            // order follows HashSet iteration.
            tag.m_128388_("Player", player.stream().mapToLong(Long::longValue).toArray());
            tag.m_128388_("Npc", npc.stream().mapToLong(Long::longValue).toArray());
            tag.m_128388_("Expanded", expanded.stream().mapToLong(Long::longValue).toArray());
            return tag;
        }
    }

    /**
     * All members are static, so the class is never instantiated.
     */
    private NpcVillageRebuildingEvents() {}
}
