// Stand-in for the Minecraft game host: Villager (a mob with an 8-slot inventory and a profession).
package net.minecraft.world.entity.npc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Villager extends Mob {
    private final SimpleContainer inventory = new SimpleContainer(8);
    private VillagerProfession profession = VillagerProfession.byName("none");

    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }

    public SimpleContainer m_35311_() { return inventory; }

    public VillagerData m_7141_() { return new VillagerData(profession); }

    /** Host side: gives the villager the vanilla profession of that id path, e.g. "mason", "cleric", "none". */
    public void setProfessionName(String name) { profession = VillagerProfession.byName(name == null ? "none" : name); }

    @Override
    protected void saveData(CompoundTag t) {
        super.saveData(t);
        // Only the profession's path is saved here, as a plain string, unlike the game, which
        // stores type, profession and level together in a nested compound.
        t.m_128359_("Profession", ForgeRegistries.VILLAGER_PROFESSIONS.getKey(profession).m_135815_());
        ListTag items = new ListTag();
        for (int i = 0; i < inventory.m_6643_(); i++) items.add(inventory.m_8020_(i).m_41739_(new CompoundTag()));
        t.m_128365_("Inventory", items);
    }

    @Override
    public void load(CompoundTag t) {
        super.load(t);
        setProfessionName(t.m_128441_("Profession") ? t.m_128461_("Profession") : "none");
        ListTag items = t.m_128437_("Inventory", 10);
        for (int i = 0; i < inventory.m_6643_() && i < items.size(); i++) inventory.m_6836_(i, ItemStack.m_41712_(items.m_128728_(i)));
    }
}
