/*
 * Sends a villager's entity id and a compound tag to clients. On the client, ClientPacketHandlers
 * looks the id up in the current level and, if it finds a villager, merges the tag into its
 * persistent data.
 */
package com.example.villagerreplacer.network;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Brings a villager's synced state to the clients that track it, keyed by entity id.
 */
public record VillagerReplacerClientSync(int entityId, VillagerSyncPayload payload) {
    public static void encode(VillagerReplacerClientSync packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.entityId);
        // The whole compound is written as NBT after the var-int id.
        buf.m_130079_(packet.payload.data());
    }

    public static VillagerReplacerClientSync decode(FriendlyByteBuf buf) {
        int entityId = buf.m_130242_();
        CompoundTag tag = buf.m_130260_();
        // A null tag from the buffer becomes an empty compound, so the client merge always
        // receives a tag.
        return new VillagerReplacerClientSync(entityId, new VillagerSyncPayload(tag == null ? new CompoundTag() : tag));
    }

    public static void handle(VillagerReplacerClientSync packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // Unknown ids or non-villager entities are skipped by villagerSync.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientPacketHandlers.villagerSync(packet.entityId, packet.payload)));
        context.setPacketHandled(true);
    }
}
