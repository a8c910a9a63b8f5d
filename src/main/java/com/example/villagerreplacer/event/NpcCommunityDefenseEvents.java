package com.example.villagerreplacer.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;

/**
 * Neighbours stand up for a threatened villager.
 */
public final class NpcCommunityDefenseEvents {
    private static final double DEFEND_RADIUS = 16.0D;

    /**
     * Every other live adult villager within 16 blocks of the threatened one targets the speaker
     * and records whom it defends as its current task.
     */
    public static void reactToSpokenThreat(ServerLevel level, Villager threatened, ServerPlayer player) {
        String task = "Defending " + threatened.m_7755_().getString() + " from " + player.m_36316_().getName();
        for (Villager defender : level.m_6443_(Villager.class, new AABB(threatened.m_20183_()).m_82400_(DEFEND_RADIUS),
                v -> v != threatened && v.m_6084_() && !v.m_6162_() && v.m_20280_(threatened) <= DEFEND_RADIUS * DEFEND_RADIUS)) {
            defender.m_6710_(player);
            defender.getPersistentData().m_128359_("dmz_current_task", task);
        }
    }

    private NpcCommunityDefenseEvents() {}
}
