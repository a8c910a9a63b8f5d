package com.example.villagerreplacer.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

/**
 * A snapshot of a villager's synced state: a copy of its persistent data.
 */
public record VillagerSyncPayload(CompoundTag data) {
    public static VillagerSyncPayload create(Villager villager) {
        return new VillagerSyncPayload(villager.getPersistentData().m_6426_());
    }
}
