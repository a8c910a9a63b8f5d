/*
 * Sends one dimension's radar positions to clients. They are written as a dimension string, a
 * var-int count, then each position. On the client they replace that dimension's entry in
 * ClientPacketHandlers' map.
 */
package com.example.villagerreplacer.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * The radar's scan result for one dimension. It replaces whatever the client kept for that
 * dimension, so an empty list clears it.
 */
public record OmniRadarPacket(String dimension, List<BlockPos> positions) {
    public static void encode(OmniRadarPacket packet, FriendlyByteBuf buf) {
        buf.m_130072_(packet.dimension, 256);
        // The count prefix tells decode how many positions follow. A count of zero sends an empty
        // list.
        buf.m_130130_(packet.positions.size());
        for (BlockPos pos : packet.positions) buf.m_130064_(pos);
    }

    public static OmniRadarPacket decode(FriendlyByteBuf buf) {
        String dimension = buf.m_130136_(256);
        int count = buf.m_130242_();
        // A fresh list is built here, and the client handler stores a copy of it via List.copyOf.
        List<BlockPos> positions = new ArrayList<>();
        for (int i = 0; i < count; i++) positions.add(buf.m_130135_());
        return new OmniRadarPacket(dimension, positions);
    }

    public static void handle(OmniRadarPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The client-only handler runs on the main thread, where it swaps in the new list for this
        // dimension.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientPacketHandlers.radarSignals(packet.dimension, packet.positions)));
        context.setPacketHandled(true);
    }
}
