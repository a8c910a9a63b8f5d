// Stand-in for the Corpse mod: a dead body holding its Death, owner id, name and equipment.
package de.maxhenkel.corpse.entities;

import de.maxhenkel.corpse.Main;
import de.maxhenkel.corpse.corelib.death.Death;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class CorpseEntity extends Entity {
    /** A body turns into a skeleton after one in-game day. */
    private static final int SKELETON_TICKS = 24000;
    private Death death;
    private UUID corpseUUID;
    private String corpseName = "";
    private NonNullList<ItemStack> equipment = NonNullList.m_122779_();

    public CorpseEntity(Level level) {
        super(Main.CORPSE.get(), level);
    }

    public void setDeath(Death death) { this.death = death; }
    public void setCorpseUUID(UUID id) { corpseUUID = id; }
    public Optional<UUID> getCorpseUUID() { return Optional.ofNullable(corpseUUID); }
    public void setCorpseName(String name) { corpseName = name; }
    public void setEquipment(NonNullList<ItemStack> items) { equipment = items; }
    public NonNullList<ItemStack> getEquipment() { return equipment; }
    public boolean isSkeleton() { return f_19797_ >= SKELETON_TICKS; }
}
