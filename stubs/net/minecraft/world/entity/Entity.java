// Stand-in for the Minecraft game host: Entity (ids, position, rotation, persistent data, save/load, capabilities).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Entity implements ICapabilityProvider {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    public float f_19789_;
    public int f_19797_;
    public int f_19802_;
    public float f_19859_;
    public boolean f_19864_;
    private final EntityType<?> type;
    private final int id = NEXT_ID.incrementAndGet();
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 motion = new Vec3(0, 0, 0);
    private CompoundTag persistentData = new CompoundTag();
    private Component customName;
    private boolean removed, noGravity, invisible, shiftKeyDown;
    protected boolean invulnerable;
    int fireTicks;
    private List<ICapabilityProvider> capabilities;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** Host side: one game tick. */
    public void tick() {
        // Only keeps old yaw, counts the tick and burns down fire; Minecraft's base tick also
        // handles fire damage, water, portals and the void.
        f_19859_ = yRot;
        f_19797_++;
        if (fireTicks > 0) fireTicks--;
    }

    /** Host side: the level this entity now belongs to (called by Level.m_7967_). */
    public void setLevel(Level level) { this.level = level; }
    public boolean isRemoved() { return removed; }
    protected void setUUID(UUID id) { uuid = id; }
    public boolean isOnFire() { return fireTicks > 0; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    public Level m_9236_() { return level; }
    public MinecraftServer m_20194_() { return m_9236_() == null ? null : m_9236_().m_7654_(); }
    public EntityType<?> m_6095_() { return type; }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public CompoundTag getPersistentData() { return persistentData; }

    public void m_146870_() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    public void m_6074_() { m_146870_(); }
    public boolean m_6084_() { return !removed; }
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public DamageSources m_269291_() { return new DamageSources(); }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yaw) { yRot = yaw; }
    public Vec3 m_20182_() { return new Vec3(m_20185_(), m_20186_(), m_20189_()); }
    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(m_20185_()), (int) Math.floor(m_20186_()), (int) Math.floor(m_20189_())); }
    public ChunkPos m_146902_() { return new ChunkPos(m_20183_()); }

    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_6027_(double x, double y, double z) { m_6034_(x, y, z); }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
        f_19859_ = yRot;
    }

    public Vec3 m_20154_() {
        double yaw = Math.toRadians(m_146908_()), pitch = Math.toRadians(m_146909_());
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 m_20184_() { return motion; }
    public void m_20256_(Vec3 v) { motion = v; }
    public void m_20334_(double x, double y, double z) { motion = new Vec3(x, y, z); }

    public AABB m_20191_() {
        double w = type.width() / 2.0;
        return new AABB(m_20185_() - w, m_20186_(), m_20189_() - w, m_20185_() + w, m_20186_() + type.height(), m_20189_() + w);
    }

    public float m_20206_() { return type.height(); }
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }
    public double m_20280_(Entity other) { return m_20275_(other.m_20185_(), other.m_20186_(), other.m_20189_()); }

    public double m_20275_(double x, double y, double z) {
        double dx = m_20185_() - x, dy = m_20186_() - y, dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean m_20310_(int level) { return false; }
    public void m_20331_(boolean v) { invulnerable = v; }
    public void m_20242_(boolean v) { noGravity = v; }
    public void m_6842_(boolean v) { invisible = v; }
    public void m_20095_() { fireTicks = 0; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_213846_(Component msg) {}

    public Component m_7755_() { return customName != null ? customName : Component.m_237113_(typeName()); }
    public Component m_7770_() { return customName; }
    public boolean m_8077_() { return customName != null; }
    public void m_6593_(Component name) { customName = name; }

    /**
     * Title-cases the registry path, so "armor_stand" gives "Armor Stand"; Minecraft uses the
     * translated entity.<namespace>.<path> name, which can differ.
     */
    private String typeName() {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
        if (key == null) return getClass().getSimpleName();
        StringBuilder b = new StringBuilder();
        for (String word : key.m_135815_().split("_")) {
            if (word.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return b.toString();
    }

    public boolean m_20223_(CompoundTag out) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
        if (key == null || removed) return false;
        out.m_128359_("id", key.toString());
        saveData(out);
        return true;
    }

    protected void saveData(CompoundTag t) {
        // Position and rotation go under X, Y, Z, Yaw and Pitch, and Motion and Fire are not
        // saved, while Minecraft writes Pos, Rotation, Motion and Fire, so tags don't carry
        // between them.
        t.m_128362_("UUID", uuid);
        t.m_128347_("X", m_20185_());
        t.m_128347_("Y", m_20186_());
        t.m_128347_("Z", m_20189_());
        t.m_128350_("Yaw", m_146908_());
        t.m_128350_("Pitch", m_146909_());
        t.m_128350_("FallDistance", f_19789_);
        t.m_128379_("NoGravity", noGravity);
        t.m_128379_("Invulnerable", invulnerable);
        t.m_128379_("Invisible", invisible);
        // Stores plain text, whereas Minecraft stores the name as component JSON.
        if (customName != null) t.m_128359_("CustomName", customName.getString());
        t.m_128365_("ForgeData", persistentData.m_6426_());
    }

    /** Host side: the inverse of m_20223_ (the "id" is read by EntityType.m_20645_). */
    public void load(CompoundTag t) {
        if (t.m_128403_("UUID")) uuid = t.m_128342_("UUID");
        m_7678_(t.m_128459_("X"), t.m_128459_("Y"), t.m_128459_("Z"), t.m_128457_("Yaw"), t.m_128457_("Pitch"));
        f_19789_ = t.m_128457_("FallDistance");
        noGravity = t.m_128471_("NoGravity");
        invulnerable = t.m_128471_("Invulnerable");
        invisible = t.m_128471_("Invisible");
        customName = t.m_128441_("CustomName") ? Component.m_237113_(t.m_128461_("CustomName")) : null;
        persistentData = t.m_128469_("ForgeData").m_6426_();
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // AttachCapabilitiesEvent fires on the first request here, while Forge gathers
        // capabilities when the entity is constructed.
        if (capabilities == null) {
            AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, this);
            MinecraftForge.EVENT_BUS.post(event);
            capabilities = new ArrayList<>(event.providers());
        }
        for (ICapabilityProvider p : capabilities) {
            LazyOptional<T> found = p.getCapability(cap, side);
            if (found.isPresent()) return found;
        }
        return LazyOptional.empty();
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap) { return getCapability(cap, null); }
}
