// Stand-in for the Minecraft game host: Level (flat world: stone up to y=63, air above; set blocks kept sparsely).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.ExplosionEvent;

public abstract class Level implements LevelAccessor {
    public static final int MIN_Y = -64, MAX_Y = 319, GROUND_Y = 63;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    protected final Store store;

    /** What a level and its client view share. */
    protected static final class Store {
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        final Map<Long, Integer> columnTop = new HashMap<>();
        final Map<Long, Map<BlockPos, BlockEntity>> blockEntities = new HashMap<>();
        final Map<Integer, Entity> entities = new LinkedHashMap<>();
        final Map<UUID, Entity> byUuid = new HashMap<>();
        final List<BlockPos[]> villages = new ArrayList<>();
        final RecipeManager recipes = new RecipeManager();
        final WorldBorder border = new WorldBorder();
        final RegistryAccess registries = new RegistryAccess();
        ResourceLocation biome = new ResourceLocation("minecraft", "plains");
        long gameTime, dayTime;
    }

    protected Level(ResourceKey<Level> dimension, boolean clientSide, Level mirror) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.store = mirror == null ? new Store() : mirror.store;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    public MinecraftServer m_7654_() { return null; }
    public long m_46467_() { return store.gameTime; }
    public long m_46468_() { return store.dayTime; }
    public RecipeManager m_7465_() { return store.recipes; }
    public RegistryAccess m_9598_() { return store.registries; }
    public WorldBorder m_6857_() { return store.border; }
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(); }
    /**
     * Every position reports loaded here, even outside the build height, while vanilla checks the
     * height and whether the chunk is loaded.
     */
    public boolean m_46805_(BlockPos pos) { return true; }
    /**
     * Plays nothing, while vanilla plays or broadcasts the sound.
     */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /**
     * One biome serves every position here, set by setBiome, while vanilla reads it per position
     * from the chunk.
     */
    public Holder<Biome> m_204166_(BlockPos pos) {
        ResourceKey<Biome> key = ResourceKey.m_135785_(ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "worldgen/biome")), store.biome);
        return Holder.direct(new Biome(), key);
    }

    private static boolean outside(BlockPos pos) { return pos.m_123342_() < MIN_Y || pos.m_123342_() > MAX_Y; }
    private static long column(int x, int z) { return ((long) x << 32) ^ (z & 0xffffffffL); }
    private static long chunk(BlockPos pos) { return column(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    public BlockState m_8055_(BlockPos pos) {
        // Positions outside the height range give plain air here, where vanilla gives void air.
        if (outside(pos)) return Blocks.f_50016_.m_49966_();
        BlockState set = store.blocks.get(pos);
        return set != null ? set : pos.m_123342_() <= GROUND_Y ? Blocks.STONE.m_49966_() : Blocks.f_50016_.m_49966_();
    }

    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).isLiquid() ? FluidState.WATER : FluidState.EMPTY; }

    /**
     * flags are ignored here, so no neighbour updates, client updates or onPlace/onRemove calls
     * happen, while vanilla acts on the flag bits.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockState old = m_8055_(pos);
        if (outside(pos) || old == state) return false;
        BlockPos key = pos.m_7949_();
        Map<BlockPos, BlockEntity> chunkEntities = store.blockEntities.get(chunk(key));
        if (chunkEntities != null) chunkEntities.remove(key);
        store.blocks.put(key, state);
        store.columnTop.merge(column(key.m_123341_(), key.m_123343_()), key.m_123342_(), Math::max);
        if (state.m_60734_() instanceof EntityBlock eb) {
            BlockEntity be = eb.m_142194_(key, state);
            if (be != null) store.blockEntities.computeIfAbsent(chunk(key), k -> new HashMap<>()).put(key, be);
        }
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
    /**
     * Always leaves air and ignores isMoving, while vanilla leaves the fluid that was there, so a
     * waterlogged block becomes water.
     */
    public boolean m_7471_(BlockPos pos, boolean isMoving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }

    public BlockEntity m_7702_(BlockPos pos) {
        Map<BlockPos, BlockEntity> chunkEntities = store.blockEntities.get(chunk(pos));
        return chunkEntities == null ? null : chunkEntities.get(pos);
    }

    /**
     * A new LevelChunk is made on each call, unlike vanilla, which returns the loaded chunk
     * object.
     */
    public LevelChunk m_46745_(BlockPos pos) { return new LevelChunk(this, pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    /** Block entities of one chunk column (a copy), for LevelChunk. */
    public Map<BlockPos, BlockEntity> blockEntitiesInChunk(int chunkX, int chunkZ) {
        Map<BlockPos, BlockEntity> m = store.blockEntities.get(column(chunkX, chunkZ));
        return m == null ? new HashMap<>() : new HashMap<>(m);
    }

    /**
     * The heightmap type is ignored and every type uses blocksMotion here, while vanilla keeps a
     * separate heightmap per type.
     */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = Math.max(GROUND_Y, store.columnTop.getOrDefault(column(x, z), MIN_Y));
        for (int y = top; y >= MIN_Y; y--) if (m_8055_(new BlockPos(x, y, z)).blocksMotion()) return y + 1;
        return MIN_Y;
    }

    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    public boolean m_7967_(Entity e) {
        if (store.byUuid.containsKey(e.m_20148_())) return false;
        e.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this))) return false;
        store.entities.put(e.m_19879_(), e);
        store.byUuid.put(e.m_20148_(), e);
        return true;
    }

    public void removeEntity(Entity e) {
        if (store.entities.get(e.m_19879_()) == e) store.entities.remove(e.m_19879_());
        if (store.byUuid.get(e.m_20148_()) == e) store.byUuid.remove(e.m_20148_());
    }

    public Collection<Entity> entities() { return new ArrayList<>(store.entities.values()); }
    public Entity m_6815_(int id) { return store.entities.get(id); }
    protected Entity byUuid(UUID id) { return store.byUuid.get(id); }

    public <T extends Entity> List<T> m_6443_(Class<T> cls, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (cls.isInstance(e) && box.intersects(e.m_20191_()) && filter.test(cls.cast(e))) out.add(cls.cast(e));
        }
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> cls, AABB box) { return m_6443_(cls, box, e -> true); }

    /** Host: posts ExplosionEvent.Detonate, then removes the listed blocks. */
    public void explode(List<BlockPos> blocks) {
        List<BlockPos> affected = new ArrayList<>(blocks);
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, affected));
        for (BlockPos pos : affected) m_7471_(pos, false);
    }

    public void setBiome(ResourceLocation biome) { store.biome = biome; }
    public void addVillageBox(BlockPos min, BlockPos max) { store.villages.add(new BlockPos[] {min.m_7949_(), max.m_7949_()}); }
    public void addRecipe(Recipe<?> recipe) { store.recipes.add(recipe); }
    public long setGameTime(long time) { return store.gameTime = time; }

    protected boolean inVillage(BlockPos pos) {
        for (BlockPos[] box : store.villages) {
            if (within(pos.m_123341_(), box[0].m_123341_(), box[1].m_123341_()) && within(pos.m_123342_(), box[0].m_123342_(), box[1].m_123342_())
                    && within(pos.m_123343_(), box[0].m_123343_(), box[1].m_123343_())) return true;
        }
        return false;
    }

    private static boolean within(int v, int a, int b) { return v >= Math.min(a, b) && v <= Math.max(a, b); }

    /** Host: ticks every entity still in this level, then advances game time and day time. */
    public void tick() {
        for (Entity e : entities()) if (store.entities.get(e.m_19879_()) == e) e.tick();
        // Day time advances every tick here, while vanilla ServerLevel advances it only while the
        // daylight-cycle game rule is on.
        store.gameTime++;
        store.dayTime++;
    }

    protected void setDayTimeRaw(long time) { store.dayTime = time; }

    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]"; }
}
