/*
 * Sends a single ready flag to the server, which passes it on the main thread to
 * NpcClientAiRelay.status along with the sending player.
 */
package com.example.villagerreplacer.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record ClientAiRelayStatusPacket(boolean ready) {
    public static void encode(ClientAiRelayStatusPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.ready);
    }

    public static ClientAiRelayStatusPacket decode(FriendlyByteBuf buf) {
        return new ClientAiRelayStatusPacket(buf.readBoolean());
    }

    public static void handle(ClientAiRelayStatusPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // Unlike the response packet, there is no null check on the sender here, so status
        // receives whatever getSender returns.
        context.enqueueWork(() -> NpcClientAiRelay.status(context.getSender(), packet.ready));
        context.setPacketHandled(true);
    }
}
