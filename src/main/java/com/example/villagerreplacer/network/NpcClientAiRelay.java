/*
 * Keeps a set of operator clients that reported themselves ready and hands AI prompts to one of
 * them, matching each answer back by a random request id. status maintains READY, request picks
 * the first qualifying online player and returns a future registered in PENDING, and complete
 * resolves that future when the same player replies.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.data.NpcDialogueMemory;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/** Routes NPC AI requests to an online operator client that has reported itself ready. */
public final class NpcClientAiRelay {
    private record Pending(UUID player, CompletableFuture<String> result) {}

    private static final Set<UUID> READY = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();

    public static void status(ServerPlayer player, boolean ready) {
        if (player == null)
            return;
        // A player is added only when ready is true and m_20310_(2) holds; any other report
        // removes them.
        if (ready && player.m_20310_(2))
            READY.add(player.m_20148_());
        else
            READY.remove(player.m_20148_());
    }

    public static CompletableFuture<String> request(MinecraftServer server, String system,
                                                    List<NpcDialogueMemory.Message> history,
                                                    String user) {
        // The permission and ready checks are repeated here, so a player who no longer passes
        // m_20310_(2) is skipped; the first match in the player list wins.
        ServerPlayer relay = server.m_6846_().m_11314_().stream()
            .filter(player -> player.m_20310_(2) && READY.contains(player.m_20148_()))
            .findFirst().orElse(null);
        if (relay == null)
            return CompletableFuture.failedFuture(new IllegalStateException("No operator AI relay is online"));

        UUID id = UUID.randomUUID();
        CompletableFuture<String> future = new CompletableFuture<>();
        PENDING.put(id, new Pending(relay.m_20148_(), future));
        // The entry is removed however the future ends, so a late or repeated reply for the same
        // id finds nothing and is ignored.
        future.whenComplete((value, error) -> PENDING.remove(id));
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> relay),
            new ClientAiRelayRequestPacket(id, system, history, user));
        return future;
    }

    public static void complete(ServerPlayer sender, UUID id, String text) {
        Pending pending = PENDING.get(id);
        // Only the player the request went to can complete it; null text becomes empty, and longer
        // text is cut to 1,200 characters.
        if (pending != null && pending.player().equals(sender.m_20148_()))
            pending.result().complete(text == null ? "" : text.substring(0, Math.min(1_200, text.length())));
    }

    private NpcClientAiRelay() {}
}
