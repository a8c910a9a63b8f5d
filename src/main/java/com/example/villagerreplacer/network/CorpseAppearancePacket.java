/*
 * Sends an entity id and a CompoundTag of appearance data to the client. There both values go to
 * CorpseDmzRenderEvents.remember on the main thread.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.CorpseDmzRenderEvents;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record CorpseAppearancePacket(int entityId, CompoundTag appearance) {
    public static void encode(CorpseAppearancePacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.entityId());
        buffer.m_130079_(message.appearance());
    }

    public static CorpseAppearancePacket decode(FriendlyByteBuf buffer) {
        int entityId = buffer.m_130242_();
        CompoundTag tag = buffer.m_130260_();
        // A missing tag decodes to an empty CompoundTag, so remember never gets a null tag from
        // this path.
        return new CorpseAppearancePacket(entityId, tag == null ? new CompoundTag() : tag);
    }

    public static void handle(CorpseAppearancePacket message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // DistExecutor runs the call only on Dist.CLIENT. The nested supplier keeps the
        // client-only render class from loading on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                CorpseDmzRenderEvents.remember(message.entityId(), message.appearance())));
        context.setPacketHandled(true);
    }
}
