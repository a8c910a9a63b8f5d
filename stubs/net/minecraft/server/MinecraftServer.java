// Stand-in for the Minecraft game host: MinecraftServer (levels, players, commands, one tick at a time).
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer implements Executor {
    private final boolean dedicated;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList players = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    public MinecraftServer(boolean dedicatedServer) {
        this.dedicated = dedicatedServer;
        addLevel("minecraft", "overworld");
        addLevel("dragonminez", "otherworld");
        if (ModList.get().isLoaded("dmzplus")) addLevel("dmzplus", "heaven");
    }

    private void addLevel(String namespace, String path) {
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(namespace, path));
        levels.put(key, new ServerLevel(this, key));
    }

    public ServerLevel m_129783_() { return levels.values().iterator().next(); }
    public Iterable<ServerLevel> m_129785_() { return new ArrayList<>(levels.values()); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public ServerAdvancementManager m_129889_() { return advancements; }
    public Commands m_129892_() { return commands; }
    public CommandSourceStack m_129893_() { return new CommandSourceStack(this, null, 4, false); }
    public int m_129921_() { return tickCount; }
    public PlayerList m_6846_() { return players; }
    public boolean m_6982_() { return dedicated; }
    /**
     * Always queues the task for the next tick; Minecraft runs it at once when called on the
     * server thread.
     */
    @Override public void execute(Runnable task) { tasks.add(task); }

    /** Host: becomes the current server, registers commands (vanilla place template first), posts ServerStartedEvent. */
    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        commands.registerVanilla();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.dispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** Host: one server tick. */
    public void tick() {
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task == null) break;
            task.run();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : m_129785_()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        for (ServerPlayer p : players.m_11314_()) {
            // Nothing runs between a player's START and END events, unlike Minecraft, where the
            // player's own tick happens in between.
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        // Handlers see the old count, because Minecraft increments it before ticking levels but
        // this stub does so last.
        tickCount++;
    }

    /** Host: a player (offline-mode UUID from the name) joins at the overworld spawn. */
    public ServerPlayer joinPlayer(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, m_129783_(), new GameProfile(id, name));
        placeAtSpawn(player);
        players.add(player);
        m_129783_().m_7967_(player);
        // Only this event is posted on join; Forge also fires PlayerEvent.PlayerLoggedInEvent.
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(players, player));
        return player;
    }

    /** Host: replaces a dead player by a new one with the same profile at the overworld spawn. */
    public ServerPlayer respawn(ServerPlayer dead) {
        dead.m_9236_().removeEntity(dead);
        players.remove(dead);
        ServerPlayer player = new ServerPlayer(this, m_129783_(), dead.m_36316_());
        player.setLocal(dead.isLocal());
        placeAtSpawn(player);
        // Only Clone is posted, with no PlayerRespawnEvent afterwards as in Forge, and the new
        // player always goes to the overworld spawn rather than a bed.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, dead, true));
        players.add(player);
        m_129783_().m_7967_(player);
        return player;
    }

    private void placeAtSpawn(ServerPlayer player) {
        BlockPos spawn = m_129783_().m_220360_();
        player.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0f, 0f);
    }

    /** Host: a chat line; broadcast as "<name> text" unless a ServerChatEvent handler cancels it. */
    public void chat(ServerPlayer player, String text) {
        if (MinecraftForge.EVENT_BUS.post(new ServerChatEvent(player, text))) return;
        for (ServerPlayer p : players.m_11314_()) p.m_213846_(Component.m_237113_("<" + player.m_36316_().getName() + "> " + text));
    }

    public int runCommand(ServerPlayer player, String command) {
        return commands.m_230957_(player.createCommandSourceStack(), command);
    }

    public void stop() {
        // Only clears the current server; no ServerStoppingEvent or ServerStoppedEvent is posted.
        if (ServerLifecycleHooks.getCurrentServer() == this) ServerLifecycleHooks.setCurrentServer(null);
    }
}
