// Stand-in for the Minecraft game host: a player's Inventory (36 main slots, then the off-hand slot).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    /** Host side: the selected hotbar slot (0..8), i.e. the main hand. */
    public int selected;

    public Inventory(Player player) {}

    public ItemStack selectedItem() { return f_35974_.get(selected); }

    @Override public int m_6643_() { return f_35974_.size() + f_35976_.size(); }
    @Override public ItemStack m_8020_(int slot) { return slot < f_35974_.size() ? f_35974_.get(slot) : f_35976_.get(slot - f_35974_.size()); }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < f_35974_.size()) f_35974_.set(slot, stack); else f_35976_.set(slot - f_35974_.size(), stack);
    }

    @Override public void m_6596_() {}

    /** Merges into matching stacks, then fills empty main slots; the stack shrinks by what went in. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int cap = Math.min(stack.m_41741_(), m_6893_());
        for (ItemStack slot : f_35974_) {
            if (slot.m_41619_() || !ItemStack.m_150942_(slot, stack)) continue;
            int n = Math.min(stack.m_41613_(), cap - slot.m_41613_());
            if (n <= 0) continue;
            slot.m_41769_(n);
            stack.m_41774_(n);
            if (stack.m_41619_()) return true;
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (!f_35974_.get(i).m_41619_()) continue;
            int n = Math.min(stack.m_41613_(), cap);
            ItemStack part = stack.m_41777_();
            part.m_41774_(part.m_41613_() - n);
            f_35974_.set(i, part);
            stack.m_41774_(n);
        }
        return stack.m_41619_();
    }
}
