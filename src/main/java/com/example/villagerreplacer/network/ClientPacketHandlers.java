package com.example.villagerreplacer.network;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Client-side effects of the server's packets. Only reached through Dist.CLIENT suppliers, so a
 * dedicated server never loads it.
 */
public final class ClientPacketHandlers {
    /** Radar signals by dimension id, as the latest scan of that dimension reported them. */
    private static final Map<String, List<BlockPos>> RADAR_SIGNALS = new ConcurrentHashMap<>();

    static void showChat(String name, String text) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) minecraft.f_91074_.m_5661_(Component.m_237113_(name + ": " + text), false);
    }

    static void ballScale(BlockPos pos, int scale, String name) {
        Minecraft minecraft = Minecraft.m_91087_();
        BlockEntity ball = minecraft.f_91073_ == null ? null : minecraft.f_91073_.m_7702_(pos);
        if (ball == null) return;
        ball.getPersistentData().m_128405_("VillagerReplacerBallScale", scale);
        ball.getPersistentData().m_128359_("VillagerReplacerBallName", name);
    }

    static void radarSignals(String dimension, List<BlockPos> positions) {
        RADAR_SIGNALS.put(dimension, List.copyOf(positions));
    }

    /** The signals last reported for that dimension; empty before any scan. */
    public static List<BlockPos> radarSignals(String dimension) {
        return RADAR_SIGNALS.getOrDefault(dimension, List.of());
    }

    static void villagerSync(int entityId, VillagerSyncPayload payload) {
        Minecraft minecraft = Minecraft.m_91087_();
        Entity entity = minecraft.f_91073_ == null ? null : minecraft.f_91073_.m_6815_(entityId);
        if (entity instanceof Villager villager) villager.getPersistentData().m_128391_(payload.data());
    }

    private ClientPacketHandlers() {}
}
