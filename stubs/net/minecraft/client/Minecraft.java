// Stand-in for the Minecraft game host: the client of one local player on the integrated server.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static final int FULL_BRIGHT = 0xF000F0;
    private static Minecraft instance;

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    private final ServerPlayer local;
    private final ClientPacketListener connection = new ClientPacketListener();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final MultiBufferSource buffers = new MultiBufferSource() {};

    private Minecraft(ServerPlayer local) {
        this.local = local;
        local.setLocal(true);
        f_91074_ = new LocalPlayer(local);
        f_91073_ = new ClientLevel(local.m_284548_());
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        EntityRenderersEvent.RegisterRenderers.providers().forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    public static Minecraft m_91087_() { return instance; }
    /**
     * Minecraft sizes the screen from the window, calls removed() on the old one and opens the
     * title screen for null with no level; this only stores it and inits it at 427 by 240.
     */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, 427, 240);
    }
    public ClientPacketListener m_91403_() { return instance == this ? connection : null; }

    public static synchronized Minecraft start(ServerPlayer local) {
        stop();
        instance = new Minecraft(local);
        return instance;
    }
    /** Host: the local player leaves the world (ClientPlayerNetworkEvent.LoggingOut is posted). */
    public static synchronized void stop() {
        if (instance != null) {
            instance.local.setLocal(false);
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }
        instance = null;
    }
    public static ServerPlayer localServerPlayer() { return instance == null ? null : instance.local; }
    /**
     * Posts only the two client tick phases, with none of Minecraft's game work between them.
     */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void render(Entity entity, float partialTick) {
        PoseStack pose = new PoseStack();
        if (entity instanceof LivingEntity living
                && MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(living, partialTick, pose, buffers, FULL_BRIGHT))) return;
        EntityRenderer renderer = renderers.get(entity.m_6095_());
        if (renderer != null) renderer.m_7392_(entity, entity.m_146908_(), partialTick, pose, buffers, FULL_BRIGHT);
    }
    public EntityRenderer<?> renderer(EntityType<?> type) { return renderers.get(type); }
}
