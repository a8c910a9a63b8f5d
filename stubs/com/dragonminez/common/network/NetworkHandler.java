// Stand-in for DragonMineZ: its packet sender; each target player keeps the packets it is sent.
package com.dragonminez.common.network;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.LinkedHashSet;
import java.util.Set;

public final class NetworkHandler {
    private NetworkHandler() {
    }

    public static <MSG> void sendToPlayer(MSG message, ServerPlayer player) {
        player.receivedPackets().add(message);
    }

    public static <MSG> void sendToTrackingEntityAndSelf(MSG message, Entity entity) {
        Set<ServerPlayer> targets = new LinkedHashSet<>();
        // Reaches every player in the level, whereas Forge's tracking distributor reaches only
        // players tracking the entity.
        if (entity.m_9236_() instanceof ServerLevel level) targets.addAll(level.m_6907_());
        if (entity instanceof ServerPlayer self) targets.add(self);
        for (ServerPlayer player : targets) player.receivedPackets().add(message);
    }
}
