package com.example.villagerreplacer.ai;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

/**
 * How a villager answers a spoken threat in combat terms.
 */
public final class VillagerCombatAI {
    /**
     * An adult targets the player; a child only backs away. Both record the threat as their latest
     * dialogue event, which the apology check and the system prompt read.
     */
    public static void reactToThreat(Villager npc, ServerPlayer player, boolean familyThreat) {
        String name = player.m_36316_().getName();
        if (npc.m_6162_()) {
            npc.getPersistentData().m_128359_("dmz_current_task", "Staying away from " + name);
        } else {
            npc.m_6710_(player);
            npc.getPersistentData().m_128359_("dmz_current_task",
                    familyThreat ? "Defending my family from " + name : "Facing down " + name);
        }
        npc.getPersistentData().m_128359_("dmz_last_dialogue_event",
                name + (familyThreat ? " threatened my family." : " threatened me."));
        npc.getPersistentData().m_128356_("dmz_last_dialogue_event_time", npc.m_9236_().m_46467_());
    }

    private VillagerCombatAI() {}
}
