package com.example.villagerreplacer.event;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The Bottle of Namekian Blood granted by a wish.
 */
public final class NamekianBloodEvents {
    /**
     * A bottle named "Bottle of Namekian Blood" and marked NamekianBlood in its tag.
     */
    public static ItemStack createBottle() {
        ItemStack bottle = new ItemStack(Items.f_42590_);
        CompoundTag tag = bottle.m_41784_();
        tag.m_128379_("NamekianBlood", true);
        CompoundTag display = new CompoundTag();
        display.m_128359_("Name", "{\"text\":\"Bottle of Namekian Blood\"}");
        tag.m_128365_("display", display);
        return bottle;
    }

    private NamekianBloodEvents() {}
}
