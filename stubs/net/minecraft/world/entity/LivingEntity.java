// Stand-in for the Minecraft game host: LivingEntity (health, hurt and death events, effects, equipment, brain).
package net.minecraft.world.entity;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;

public abstract class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final ItemStack[] equipment = new ItemStack[EquipmentSlot.values().length];
    private final Brain<LivingEntity> brain = new Brain<>();
    private final RandomSource random = RandomSource.m_216327_();
    /**
     * Every living entity in this stub gets a fixed maximum of 20 health, unlike the game, where
     * the maximum comes from each kind's attributes and differs between kinds.
     */
    private final float maxHealth = 20.0F;
    private float health = maxHealth;
    private LivingEntity lastHurtByMob;
    private Player lastHurtByPlayer;
    private boolean sleeping;
    private InteractionHand swingingArm;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        Arrays.fill(equipment, ItemStack.f_41583_);
    }

    @Override
    public void tick() {
        super.tick();
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this));
        // The tick event is posted but its result is ignored here, unlike Forge, where cancelling
        // it skips the rest of the entity's tick.
        effects.values().removeIf(e -> !e.tick());
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (invulnerable || !m_6084_() || m_9236_() == null || m_9236_().f_46443_) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (source.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            if (attacker instanceof Player p) lastHurtByPlayer = p;
        }
        // Here the full amount comes off health at once, unlike the game, which first applies
        // armor and effects and ignores repeat hits during the short invulnerability window after
        // a hit.
        m_21153_(m_21223_() - amount);
        // A dying non-player is removed at once here, unlike the game, which plays a death
        // animation over several ticks before removal.
        if (m_21223_() <= 0 && !MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source)) && !(this instanceof Player)) m_146870_();
        return true;
    }

    @Override public void m_6074_() { m_6469_(m_269291_().m_269341_(), Float.MAX_VALUE); }
    @Override public boolean m_6084_() { return super.m_6084_() && m_21223_() > 0; }

    public float m_21223_() { return health; }
    public float m_21233_() { return maxHealth; }
    public void m_21153_(float hp) { health = Math.max(0.0F, Math.min(m_21233_(), hp)); }
    public void m_5634_(float amount) { if (m_21223_() > 0) m_21153_(m_21223_() + amount); }

    /**
     * Adding an effect replaces any existing one here, unlike the game, which merges it with the
     * current effect and lets Forge events refuse it.
     */
    public boolean m_7292_(MobEffectInstance effect) { effects.put(effect.m_19544_(), effect); return true; }
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }

    public boolean m_21219_() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment[slot.ordinal()]; }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment[slot.ordinal()] = stack; }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

    public void m_21335_(Player player) { lastHurtByPlayer = player; }
    public void m_6703_(LivingEntity mob) { lastHurtByMob = mob; }
    public LivingEntity lastHurtByMob() { return lastHurtByMob; }
    public Player lastHurtByPlayer() { return lastHurtByPlayer; }

    public RandomSource m_217043_() { return random; }
    public boolean m_5803_() { return sleeping; }
    public void setSleeping(boolean sleeping) { this.sleeping = sleeping; }
    public boolean m_6162_() { return false; }
    public Brain<?> m_6274_() { return brain; }
    public void m_6674_(InteractionHand hand) { swingingArm = hand; }
    public InteractionHand swingingArm() { return swingingArm; }

    @Override
    protected void saveData(CompoundTag t) {
        super.saveData(t);
        t.m_128350_("Health", health);
        ListTag items = new ListTag();
        for (ItemStack stack : equipment) items.add(stack.m_41739_(new CompoundTag()));
        t.m_128365_("Equipment", items);
    }

    @Override
    public void load(CompoundTag t) {
        super.load(t);
        health = t.m_128441_("Health") ? t.m_128457_("Health") : maxHealth;
        ListTag items = t.m_128437_("Equipment", 10);
        for (int i = 0; i < equipment.length && i < items.size(); i++) equipment[i] = ItemStack.m_41712_(items.m_128728_(i));
    }
}
