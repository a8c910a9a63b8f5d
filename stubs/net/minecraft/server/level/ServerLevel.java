// Stand-in for the Minecraft game host: ServerLevel (a server dimension of the flat world).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final StructureManager structures = new StructureManager(this);
    private final ServerChunkCache chunks = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final BlockPos spawn;
    private final Map<Integer, Set<Integer>> tracked = new HashMap<>();
    private int clearWeatherTime, weatherTime;
    private boolean raining, thundering;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, null);
        this.server = server;
        this.spawn = new BlockPos(0, m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0);
    }

    @Override public MinecraftServer m_7654_() { return server; }
    public StructureManager m_215010_() { return structures; }
    public ServerChunkCache m_7726_() { return chunks; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public BlockPos m_220360_() { return spawn; }
    public Iterable<Entity> m_8583_() { return entities(); }
    public Entity m_8791_(UUID id) { return byUuid(id); }
    public boolean m_8802_(BlockPos pos) { return inVillage(pos); }
    public void m_8615_(long time) { setDayTimeRaw(time); }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }

    public void m_8606_(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.weatherTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Counts every player in the level whatever the distance and sends nothing; Minecraft
        // counts only players in range and still sends when count is 0.
        return count > 0 ? m_6907_().size() : 0;
    }

    /** Host: every player starts tracking each other entity in the level (PlayerEvent.StartTracking once per pair), then the level ticks. */
    @Override
    public void tick() {
        List<ServerPlayer> players = m_6907_();
        Set<Integer> ids = new HashSet<>();
        for (ServerPlayer p : players) ids.add(p.m_19879_());
        tracked.keySet().retainAll(ids);
        for (ServerPlayer p : players) {
            Set<Integer> seen = tracked.computeIfAbsent(p.m_19879_(), k -> new HashSet<>());
            for (Entity e : entities()) {
                // Each player tracks every other entity in the level regardless of distance, and
                // StopTracking is never posted, unlike Minecraft, which tracks by range.
                if (e != p && seen.add(e.m_19879_())) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, e));
            }
        }
        super.tick();
    }
}
