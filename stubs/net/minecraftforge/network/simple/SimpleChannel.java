// Stand-in for Forge: loopback packet channel (encode/decode through FriendlyByteBuf, deliver in-process).
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new ConcurrentHashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <MSG> void registerMessage(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                     Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
        // The index is ignored; messages are found by exact class only.
        messages.put(type, new Message<>(encoder, decoder, handler));
    }

    public <MSG> void send(PacketDistributor.PacketTarget target, MSG msg) {
        Message<MSG> m = message(msg);
        for (ServerPlayer p : target.players()) {
            MSG copy = roundTrip(m, msg);
            if (p.isLocal()) {
                NetworkEvent.Context ctx = new NetworkEvent.Context(null);
                // Handled at once in-process with a null sender, not sent over the network as in
                // Forge.
                m.handler().accept(copy, () -> ctx);
            } else {
                p.receivedPackets().add(copy);
            }
        }
    }

    public <MSG> void sendToServer(MSG msg) {
        ServerPlayer sender = Minecraft.localServerPlayer();
        if (sender == null) throw new IllegalStateException("no client is running: cannot send to server on " + name);
        Message<MSG> m = message(msg);
        NetworkEvent.Context ctx = new NetworkEvent.Context(sender);
        // The server handler runs right here on the calling thread, with the local player as
        // sender.
        m.handler().accept(roundTrip(m, msg), () -> ctx);
    }

    @SuppressWarnings("unchecked")
    private <MSG> Message<MSG> message(MSG msg) {
        Message<MSG> m = (Message<MSG>) messages.get(msg.getClass());
        if (m == null) throw new IllegalArgumentException("message not registered on " + name + ": " + msg.getClass().getName());
        return m;
    }

    private static <MSG> MSG roundTrip(Message<MSG> m, MSG msg) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        m.encoder().accept(msg, buf);
        return m.decoder().apply(buf);
    }
}
