// Stand-in for the Minecraft game host: Items (vanilla items, registered into ForgeRegistries.ITEMS; block items for vanilla blocks).
package net.minecraft.world.item;

import java.util.ArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    public static final Item f_41852_ = reg("air", new Item(new Item.Properties()));
    public static final Item f_41856_ = block(Blocks.STONE);
    public static final Item f_41858_ = block(Blocks.COBBLESTONE);
    public static final Item f_41924_ = block(Blocks.SMOOTH_STONE);
    public static final Item f_41993_ = block(Blocks.BRICKS);
    public static final Item f_42077_ = block(Blocks.TERRACOTTA);
    public static final Item f_42333_ = block(Blocks.STONE_BRICKS);
    public static final Item f_41904_ = block(Blocks.GLASS);
    public static final Item f_42027_ = block(Blocks.IRON_BARS);
    /**
     * Bottle and lead are plain Items here, without the filling and leashing uses of vanilla's
     * BottleItem and LeadItem.
     */
    public static final Item f_42590_ = reg("glass_bottle", new Item(new Item.Properties()));
    public static final Item f_42416_ = reg("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_151052_ = reg("copper_ingot", new Item(new Item.Properties()));
    public static final Item f_42417_ = reg("gold_ingot", new Item(new Item.Properties()));
    public static final Item f_42580_ = reg("cooked_beef", new Item(new Item.Properties().edible()));
    public static final Item f_42486_ = reg("cooked_porkchop", new Item(new Item.Properties().edible()));
    public static final Item f_42582_ = reg("cooked_chicken", new Item(new Item.Properties().edible()));
    public static final Item f_42659_ = reg("cooked_mutton", new Item(new Item.Properties().edible()));
    public static final Item f_42530_ = reg("cooked_cod", new Item(new Item.Properties().edible()));
    public static final Item f_42531_ = reg("cooked_salmon", new Item(new Item.Properties().edible()));
    public static final Item f_42655_ = reg("lead", new Item(new Item.Properties()));

    static {
        for (Block b : new ArrayList<>(ForgeRegistries.BLOCKS.getValues())) {
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(b);
            // Every other minecraft block, water included, gets a plain BlockItem here, while
            // vanilla water has no item, so its asItem gives air.
            if (b != Blocks.f_50016_ && "minecraft".equals(id.m_135827_()) && !Item.BY_BLOCK.containsKey(b)) block(b);
        }
    }

    private static Item block(Block b) {
        return reg(ForgeRegistries.BLOCKS.getKey(b).m_135815_(), new BlockItem(b, new Item.Properties()));
    }

    private static Item reg(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", id), item);
        return item;
    }

    private Items() {}
}
