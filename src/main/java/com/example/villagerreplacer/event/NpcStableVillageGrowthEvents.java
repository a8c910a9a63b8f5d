/*
 * Groups living villagers into villages by the 128-block region of their home and lets each
 * village slowly build houses around its center. Every 200 counts of the server-wide counter, the
 * tick handler collects villages per level and hands each member list to grow. Librarians during
 * working hours raise a shared IQ score, and masons spend 100 of it to place a house template on a
 * ring slot around the village. The IQ score, build count and next-build time are written to every
 * member's persistent data, so the village state survives as long as any member does.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcStableVillageGrowthEvents {
    /**
     * Keys into each villager's persistent data: writes always go to all members through syncInt
     * or syncLong, while grow reads them only from the first member.
     */
    private static final String IQ = "dmz_village_iq";
    private static final String BUILDS = "dmz_village_stable_builds";
    private static final String NEXT = "dmz_village_stable_next_build";

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 200 != 0) return;
        for (ServerLevel level : event.getServer().m_129785_()) {
            Map<String, List<Villager>> villages = new HashMap<>();
            for (Entity entity : level.m_8583_()) {
                // Entities that are not villagers, for which m_6084_ is false or m_6162_ is true,
                // are neither initialized nor counted in any village.
                if (!(entity instanceof Villager villager) || !villager.m_6084_() || villager.m_6162_()) continue;
                VillagerCivilizationData.initialize(villager);
                BlockPos home = home(villager);
                // Villagers are grouped into villages by dimension and 128-block region of their home
                String key = level.m_46472_().m_135782_() + ":" + (home.m_123341_() >> 7) + ":" + (home.m_123343_() >> 7);
                // The arithmetic shift rounds toward negative infinity, so x 0..127 falls in
                // region 0 and x -1..-128 in region -1. A list is only created when a villager is
                // added, so grow never sees an empty list.
                villages.computeIfAbsent(key, ignored -> new ArrayList<>()).add(villager);
            }
            for (List<Villager> members : villages.values()) grow(level, members);
        }
    }

    /**
     * Adds IQ for librarians during working time, then, if a mason exists, IQ is at least 100 and
     * the scheduled time has passed, tries to place one house on the next ring slot and
     * reschedules the following attempt.
     */
    private static void grow(ServerLevel level, List<Villager> members) {
        Villager anchor = members.get(0);
        BlockPos center = average(members);
        int librarians = 0;
        int masons = 0;
        for (Villager member : members) {
            VillagerJob job = VillagerCivilizationData.getJob(member);
            if (job == VillagerJob.LIBRARIAN) librarians++;
            if (job == VillagerJob.MASON) masons++;
        }
        // One point per librarian per pass, capped at 10,000. For example 3 librarians with IQ 50
        // give 53.
        if (librarians > 0 && working(level)) {
            int iq = anchor.getPersistentData().m_128451_(IQ) + librarians;
            syncInt(members, IQ, Math.min(10_000, iq));
        }
        // Read again, because the block above may just have raised it.
        int iq = anchor.getPersistentData().m_128451_(IQ);
        int built = anchor.getPersistentData().m_128451_(BUILDS);
        long now = level.m_46467_();
        if (masons == 0 || iq < 100 || now < anchor.getPersistentData().m_128454_(NEXT)) return;

        // New houses are placed in rings of eight around the village center, each ring further out
        int radius = 42 + (built / 8) * 22;
        int index = built % 8;
        double angle = Math.PI * 2.0 * index / 8.0 + (built / 8) * 0.35;
        BlockPos raw = center.m_7918_((int) Math.round(Math.cos(angle) * radius), 0, (int) Math.round(Math.sin(angle) * radius));
        BlockPos site = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, raw);
        // A blocked slot leaves BUILDS unchanged, so the same slot is retried 1,200 later.
        if (!clear(level, site)) {
            syncLong(members, NEXT, now + 1_200L);
            return;
        }
        String style = style(level, center);
        String template = template(style, built);
        String cmd = "place template minecraft:village/" + style + "/houses/" + template + " " + site.m_123341_() + " " + site.m_123342_() + " " + site.m_123343_();
        int result = level.m_7654_().m_129892_().m_230957_(level.m_7654_().m_129893_().m_81324_().m_81325_(4).m_81327_(level), cmd);
        // A non-positive command result counts as failure: the same slot is retried after 2,400.
        if (result <= 0) {
            syncLong(members, NEXT, now + 2_400L);
            return;
        }
        NpcVillageRebuildingEvents.reserveNpcExpansion(level, site);
        syncInt(members, BUILDS, built + 1);
        syncInt(members, IQ, Math.max(0, iq - 100));
        // Uses IQ from before the deduction. For example 2 masons, built 6 and IQ 300 give speed 5
        // and a 4,800 delay. Large villages bottom out at 2,400.
        int speed = Math.max(1, masons + built / 3 + iq / 250);
        syncLong(members, NEXT, now + Math.max(2_400, 24_000 / speed));
        for (Villager member : members) {
            if (VillagerCivilizationData.getJob(member) == VillagerJob.MASON) {
                member.getPersistentData().m_128359_("dmz_current_task", "Expanded the village using librarian plans");
            }
        }
    }

    /**
     * Checks an 11 by 11 area from one to five blocks above the site. Every position must pass
     * m_60795_.
     */
    private static boolean clear(ServerLevel level, BlockPos pos) {
        for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) for (int y = 1; y <= 5; y++) {
            if (!level.m_8055_(pos.m_7918_(x, y, z)).m_60795_()) return false;
        }
        return true;
    }

    /**
     * The order of checks matters: a name containing both "snow" and "taiga" maps to snowy.
     * Unmatched or missing keys fall back to plains.
     */
    private static String style(ServerLevel level, BlockPos pos) {
        String id = level.m_204166_(pos).m_203543_().map(key -> key.m_135782_().m_135815_()).orElse("plains");
        if (id.contains("desert")) return "desert";
        if (id.contains("savanna")) return "savanna";
        if (id.contains("snow")) return "snowy";
        if (id.contains("taiga")) return "taiga";
        return "plains";
    }

    /**
     * Cycles house numbers by build count: plains 1 to 5, desert, savanna and snowy 1 to 2, and
     * anything else 1 to 4. For example plains with 7 builds gives plains_small_house_3.
     */
    private static String template(String style, int builds) {
        int i = 1 + Math.floorMod(builds, style.equals("plains") ? 5 : style.equals("desert") ? 2 : style.equals("savanna") ? 2 : style.equals("snowy") ? 2 : 4);
        return style + "_small_house_" + i;
    }

    private static BlockPos home(Villager villager) {
        // A home held in the brain memory wins over the one stored by VillagerCivilizationData.
        return villager.m_6274_().m_21952_(MemoryModuleType.f_26359_).map(GlobalPos::m_122646_).orElse(VillagerCivilizationData.getHome(villager));
    }

    private static BlockPos average(List<Villager> villagers) {
        long x = 0;
        long y = 0;
        long z = 0;
        for (Villager villager : villagers) {
            BlockPos pos = home(villager);
            x += pos.m_123341_();
            y += pos.m_123342_();
            z += pos.m_123343_();
        }
        // Long sums avoid int overflow for large groups. Division truncates toward zero and needs
        // a non-empty list.
        return new BlockPos((int) (x / villagers.size()), (int) (y / villagers.size()), (int) (z / villagers.size()));
    }

    private static void syncInt(List<Villager> members, String key, int value) {
        for (Villager member : members) member.getPersistentData().m_128405_(key, value);
    }

    private static void syncLong(List<Villager> members, String key, long value) {
        for (Villager member : members) member.getPersistentData().m_128356_(key, value);
    }

    private static boolean working(ServerLevel level) {
        // For example a value of 30,500 reduces to 6,500 and counts as working; 12,000 does not.
        long time = level.m_46468_() % 24_000L;
        return time >= 2_000L && time < 12_000L;
    }

    private NpcStableVillageGrowthEvents() {
    }
}
