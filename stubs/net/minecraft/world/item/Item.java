// Stand-in for the Minecraft game host: Item and Item.Properties.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    final int maxStackSize;
    final Rarity rarity;
    final boolean edible;

    public Item(Properties properties) {
        maxStackSize = properties.maxStackSize;
        rarity = properties.rarity;
        edible = properties.edible;
    }

    public void m_6883_(ItemStack stack, Level level, Entity holder, int slot, boolean selected) {}

    /**
     * Returns pass even for edible items, while vanilla Item.use starts eating and returns consume
     * when the player can eat.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player user, InteractionHand hand) {
        return InteractionResultHolder.m_19096_(user.m_21120_(hand));
    }

    @Override public String toString() { return "Item{" + ForgeRegistries.ITEMS.getKey(this) + "}"; }

    public static class Properties {
        int maxStackSize = 64;
        Rarity rarity = Rarity.COMMON;
        boolean edible;

        public Properties m_41487_(int max) { maxStackSize = max; return this; }
        public Properties rarity(Rarity r) { rarity = r; return this; }
        public Properties edible() { edible = true; return this; }
    }
}
