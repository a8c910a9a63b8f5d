/*
 * Returns a client-generated reply to the server as an id and text. On the main thread it passes
 * the sending player, id and text to NpcClientAiRelay.complete.
 */
package com.example.villagerreplacer.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record ClientAiRelayResponsePacket(UUID id, String text) {
    public static void encode(ClientAiRelayResponsePacket packet, FriendlyByteBuf buf) {
        buf.m_130077_(packet.id);
        // A null text is written as an empty string, and the same 1200 limit is used when reading.
        buf.m_130072_(packet.text == null ? "" : packet.text, 1200);
    }

    public static ClientAiRelayResponsePacket decode(FriendlyByteBuf buf) {
        return new ClientAiRelayResponsePacket(buf.m_130259_(), buf.m_130136_(1200));
    }

    public static void handle(ClientAiRelayResponsePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            // Packets with no sender are dropped, since getSender is only set for packets that
            // arrive at the server.
            if (context.getSender() != null) NpcClientAiRelay.complete(context.getSender(), packet.id, packet.text);
        });
        context.setPacketHandled(true);
    }
}
