// Stand-in for the Minecraft game host: Player (profile, inventory-backed hands, messages, dropping items).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private boolean creative;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        setUUID(profile.getId());
    }

    public Inventory m_150109_() { return inventory; }
    public GameProfile m_36316_() { return profile; }
    public void m_5661_(Component msg, boolean actionBar) {}
    public boolean m_7500_() { return creative; }
    /** Host side: creative mode on or off. */
    public void setCreative(boolean creative) { this.creative = creative; }

    @Override public Component m_7755_() { return m_8077_() ? m_7770_() : Component.m_237113_(m_36316_().getName()); }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return m_150109_().selectedItem();
        if (slot == EquipmentSlot.OFFHAND) return m_150109_().f_35976_.get(0);
        return super.m_6844_(slot);
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) m_150109_().f_35974_.set(m_150109_().selected, stack);
        else if (slot == EquipmentSlot.OFFHAND) m_150109_().f_35976_.set(0, stack);
        else super.m_8061_(slot, stack);
    }

    /**
     * Posts no ItemTossEvent and ignores includeThrowerName, unlike Forge's drop, which tosses the
     * item through ForgeHooks and posts that event.
     */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 1.32, m_20189_(), stack);
        item.m_32060_();
        return m_9236_().m_7967_(item) ? item : null;
    }

    /** Host side: ticks the entity, then lets each carried item tick (selected = held in the main hand). */
    @Override
    public void tick() {
        super.tick();
        Inventory inv = m_150109_();
        // Armor is skipped here and the offhand item always gets selected false, while vanilla
        // Inventory.tick also ticks armor and passes selected == i in every list.
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            ItemStack stack = inv.f_35974_.get(i);
            if (!stack.m_41619_()) stack.m_41720_().m_6883_(stack, m_9236_(), this, i, i == inv.selected);
        }
        ItemStack off = inv.f_35976_.get(0);
        if (!off.m_41619_()) off.m_41720_().m_6883_(off, m_9236_(), this, 0, false);
    }
}
