package com.example.villagerreplacer.event;

import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

/**
 * Describes a villager's surroundings for its talk.
 */
public final class KaioGravityCompatEvents {
    /**
     * The dimension and the time of day, e.g. "in minecraft:overworld at night". Night runs from
     * 13000 to 23000 of each 24000-tick day.
     */
    public static String environmentDescription(Villager villager) {
        Level level = villager.m_9236_();
        long time = Math.floorMod(level.m_46468_(), 24000L);
        return "in " + level.m_46472_().m_135782_() + (time >= 13000L && time < 23000L ? " at night" : " during the day");
    }

    private KaioGravityCompatEvents() {}
}
