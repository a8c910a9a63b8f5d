/*
 * Tells clients the scale and name of the ball block at a position. It is written as position,
 * var-int scale and a name capped at 256 characters, then applied on the client thread by
 * ClientPacketHandlers.ballScale.
 */
package com.example.villagerreplacer.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Tells clients the scale and name of the ball at a position.
 */
public record DragonBallScalePacket(BlockPos pos, int scale, String name) {
    public static void encode(DragonBallScalePacket packet, FriendlyByteBuf buf) {
        buf.m_130064_(packet.pos);
        buf.m_130130_(packet.scale);
        // Clip and write share the 256 cap that decode reads with.
        buf.m_130072_(ClientAiRelayRequestPacket.clip(packet.name, 256), 256);
    }

    public static DragonBallScalePacket decode(FriendlyByteBuf buf) {
        return new DragonBallScalePacket(buf.m_130135_(), buf.m_130242_(), buf.m_130136_(256));
    }

    public static void handle(DragonBallScalePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // DistExecutor runs the handler only on the client, so a dedicated server never loads
        // ClientPacketHandlers.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientPacketHandlers.ballScale(packet.pos, packet.scale, packet.name)));
        context.setPacketHandled(true);
    }
}
