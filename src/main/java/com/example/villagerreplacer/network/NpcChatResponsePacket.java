/*
 * Carries an entity id, a speaker name capped at 256 characters and reply text capped at 2048. On
 * the client the name and text go through ClientPacketHandlers.showChat, which prints "name: text"
 * and does nothing without a local player.
 */
package com.example.villagerreplacer.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * A villager's reply to the player who spoke to it, shown in that player's chat.
 */
public record NpcChatResponsePacket(int entityId, String name, String text) {
    public static void encode(NpcChatResponsePacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.entityId);
        buf.m_130072_(ClientAiRelayRequestPacket.clip(packet.name, 256), 256);
        // The reply is capped at 2048 characters, and decode reads it with the same limit.
        buf.m_130072_(ClientAiRelayRequestPacket.clip(packet.text, 2048), 2048);
    }

    public static NpcChatResponsePacket decode(FriendlyByteBuf buf) {
        // Read order mirrors encode: var-int id, then name, then text.
        return new NpcChatResponsePacket(buf.m_130242_(), buf.m_130136_(256), buf.m_130136_(2048));
    }

    public static void handle(NpcChatResponsePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientPacketHandlers.showChat(packet.name, packet.text)));
        context.setPacketHandled(true);
    }
}
