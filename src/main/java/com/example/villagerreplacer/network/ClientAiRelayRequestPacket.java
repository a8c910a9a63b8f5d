/*
 * Carries a prompt to the client, which generates a dialogue reply off-thread and sends it back as
 * a ClientAiRelayResponsePacket with the same id. The compact constructor clips every field to the
 * limits encode writes with. decode caps the message count at the same 16 and rebuilds through
 * that constructor.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.data.NpcDialogueMemory;
import com.example.villagerreplacer.data.NpcDialogueService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record ClientAiRelayRequestPacket(UUID id, String system, List<NpcDialogueMemory.Message> history, String user) {
    /**
     * Null strings become empty through clip. History is cut to 16 messages, roles to 16
     * characters and texts to 2048, and the stored list is unmodifiable.
     */
    public ClientAiRelayRequestPacket {
        system = clip(system, 16000);
        user = clip(user, 2048);
        history = List.copyOf(history.stream().limit(16).map(message ->
                new NpcDialogueMemory.Message(clip(message.role(), 16), clip(message.text(), 2048))).toList());
    }

    public static void encode(ClientAiRelayRequestPacket packet, FriendlyByteBuf buf) {
        buf.m_130077_(packet.id);
        buf.m_130072_(packet.system, 16000);
        buf.m_130130_(packet.history.size());
        for (NpcDialogueMemory.Message message : packet.history) {
            buf.m_130072_(message.role(), 16);
            buf.m_130072_(message.text(), 2048);
        }
        buf.m_130072_(packet.user, 2048);
    }

    public static ClientAiRelayRequestPacket decode(FriendlyByteBuf buf) {
        UUID id = buf.m_130259_();
        String system = buf.m_130136_(16000);
        // Capped at 16 to match the constructor's history limit.
        int count = Math.min(16, buf.m_130242_());
        List<NpcDialogueMemory.Message> history = new ArrayList<>();
        for (int i = 0; i < count; i++) history.add(new NpcDialogueMemory.Message(buf.m_130136_(16), buf.m_130136_(2048)));
        return new ClientAiRelayRequestPacket(id, system, history, buf.m_130136_(2048));
    }

    public static void handle(ClientAiRelayRequestPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // Generate the reply off-thread on the client and send it back to the server. A failed
        // generation is answered with an empty reply, which the server treats as no answer.
        context.enqueueWork(() -> CompletableFuture.supplyAsync(() -> NpcDialogueService.replyDirect(packet.system, packet.history, packet.user, true))
                .exceptionally(error -> "").thenAccept(reply ->
                NetworkHandler.CHANNEL.sendToServer(new ClientAiRelayResponsePacket(packet.id, reply))));
        // Marked handled at once; the reply is sent later by the async chain, not within this
        // call.
        context.setPacketHandled(true);
    }

    /**
     * Keeps at most the first n characters and turns null into an empty string; for example,
     * clip("abcdef", 4) gives "abcd".
     */
    static String clip(String s, int n) {
        if (s == null) return "";
        return s.substring(0, Math.min(n, s.length()));
    }
}
