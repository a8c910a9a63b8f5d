package com.example.villagerreplacer.network;

import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.PacketDistributor;

/**
 * Transformation playback for villagers.
 */
public final class TrainVillagerPacket {
    /**
     * Records the animation and when it started, then syncs the villager to everyone tracking it.
     */
    public static void playTransformation(Villager npc, String animation) {
        npc.getPersistentData().m_128359_("dmz_transformation_animation", animation == null ? "" : animation);
        npc.getPersistentData().m_128356_("dmz_transformation_started", npc.m_9236_().m_46467_());
        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                new VillagerReplacerClientSync(npc.m_19879_(), VillagerSyncPayload.create(npc)));
    }

    private TrainVillagerPacket() {}
}
