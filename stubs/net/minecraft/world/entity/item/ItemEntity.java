// Stand-in for the Minecraft game host: ItemEntity (a stack lying in the world; touching players pick it up).
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.f_41583_;
    private int age, pickupDelay;
    private boolean unlimited;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        item = stack;
    }

    public void m_149678_() { unlimited = true; }
    public void m_32045_(ItemStack stack) { item = stack; }
    public ItemStack m_32055_() { return item; }
    public void m_32060_() { pickupDelay = 10; }

    @Override
    public void tick() {
        super.tick();
        if (m_9236_().f_46443_) return;
        if (pickupDelay > 0) pickupDelay--;
        if (item.m_41619_() || (!unlimited && ++age >= LIFETIME)) {
            m_146870_();
            return;
        }
        if (pickupDelay > 0) return;
        // Unlike the game, nearby item stacks never merge in this stub, and a pickup posts no
        // follow-up pickup event and awards no statistics.
        for (Player player : m_9236_().m_45976_(Player.class, m_20191_().m_82400_(1.0))) {
            if (!player.m_6084_() || MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player, this))) continue;
            player.m_150109_().m_36054_(item);
            if (item.m_41619_()) {
                m_146870_();
                return;
            }
        }
    }

    @Override
    protected void saveData(CompoundTag t) {
        super.saveData(t);
        t.m_128365_("Item", item.m_41739_(new CompoundTag()));
        t.m_128405_("Age", age);
        t.m_128405_("PickupDelay", pickupDelay);
        t.m_128379_("Unlimited", unlimited);
    }

    @Override
    public void load(CompoundTag t) {
        super.load(t);
        item = ItemStack.m_41712_(t.m_128469_("Item"));
        age = t.m_128451_("Age");
        pickupDelay = t.m_128451_("PickupDelay");
        unlimited = t.m_128471_("Unlimited");
    }
}
