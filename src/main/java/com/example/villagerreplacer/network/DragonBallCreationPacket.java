/*
 * Carries a player's Dragon Ball set choices from client to server. There the handler passes them
 * to RagaBallEvents.createPlayerSet on the main thread. Each string is clipped and written with
 * the same cap, and decode reads the fields back in exactly the order encode wrote them.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.event.RagaBallEvents;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * A player's choice from the Dragon Ball creation screen, sent to the server.
 */
public record DragonBallCreationPacket(String setName, int count, int scale, String dragonType, String ballType,
                                       String drainEffect, String effect) {
    /**
     * Named choices for the option fields. Nothing in this record checks incoming values against
     * these lists.
     */
    public static final List<String> DRAGON_TYPES = List.of("shenron", "porunga", "white_shenron");
    public static final List<String> BALL_TYPES = List.of("Normal", "Stable");
    public static final List<String> DRAIN_EFFECTS = List.of("Strength Drain", "Energy Drain", "Ki Drain", "Health Drain", "No Drain");
    public static final List<String> EFFECTS = List.of("Lightning", "Fire", "Particles", "Clear");
    public static final String DEFAULT_NAME = "Namekian Dragon Balls";
    /**
     * Character caps for the set name and for each option string. encode and decode both use them,
     * so the two sides read the same lengths.
     */
    private static final int MAX_NAME = 32;
    private static final int MAX_OPTION = 32;

    public static void encode(DragonBallCreationPacket message, FriendlyByteBuf buffer) {
        // The same cap goes to clip and to the write, and decode reads the string back with that
        // cap.
        buffer.m_130072_(ClientAiRelayRequestPacket.clip(message.setName(), MAX_NAME), MAX_NAME);
        // count and scale are written as var ints, matching the two var-int reads in decode.
        buffer.m_130130_(message.count());
        buffer.m_130130_(message.scale());
        buffer.m_130072_(ClientAiRelayRequestPacket.clip(message.dragonType(), MAX_OPTION), MAX_OPTION);
        buffer.m_130072_(ClientAiRelayRequestPacket.clip(message.ballType(), MAX_OPTION), MAX_OPTION);
        buffer.m_130072_(ClientAiRelayRequestPacket.clip(message.drainEffect(), MAX_OPTION), MAX_OPTION);
        buffer.m_130072_(ClientAiRelayRequestPacket.clip(message.effect(), MAX_OPTION), MAX_OPTION);
    }

    public static DragonBallCreationPacket decode(FriendlyByteBuf buffer) {
        // Argument order mirrors encode: name, count, scale, then dragon type, ball type, drain
        // effect and effect.
        return new DragonBallCreationPacket(buffer.m_130136_(MAX_NAME), buffer.m_130242_(), buffer.m_130242_(),
                buffer.m_130136_(MAX_OPTION), buffer.m_130136_(MAX_OPTION), buffer.m_130136_(MAX_OPTION),
                buffer.m_130136_(MAX_OPTION));
    }

    /**
     * Packet handlers run off the main thread, so the set creation is queued through enqueueWork.
     */
    public static void handle(DragonBallCreationPacket message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        ServerPlayer sender = context.getSender();
        // Only a client-to-server packet has a sender; anything else is ignored.
        if (sender != null) context.enqueueWork(() -> RagaBallEvents.createPlayerSet(sender, message));
        // The packet is marked handled even when there is no sender and nothing was queued.
        context.setPacketHandled(true);
    }
}
