// Stand-in for the Minecraft game host: Blocks (vanilla blocks, registered into ForgeRegistries.BLOCKS).
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    public static final Block f_50016_ = reg("air", new Block(Properties.m_284310_().air()));
    public static final Block STONE = reg("stone", new Block(Properties.m_284310_()));
    public static final Block DIRT = reg("dirt", new Block(Properties.m_284310_()));
    public static final Block GRASS_BLOCK = reg("grass_block", new Block(Properties.m_284310_()));
    public static final Block COBBLESTONE = reg("cobblestone", new Block(Properties.m_284310_()));
    public static final Block MOSSY_COBBLESTONE = reg("mossy_cobblestone", new Block(Properties.m_284310_()));
    public static final Block SMOOTH_STONE = reg("smooth_stone", new Block(Properties.m_284310_()));
    public static final Block STONE_BRICKS = reg("stone_bricks", new Block(Properties.m_284310_()));
    public static final Block BRICKS = reg("bricks", new Block(Properties.m_284310_()));
    public static final Block TERRACOTTA = reg("terracotta", new Block(Properties.m_284310_()));
    public static final Block SAND = reg("sand", new Block(Properties.m_284310_()));
    public static final Block SANDSTONE = reg("sandstone", new Block(Properties.m_284310_()));
    public static final Block OAK_PLANKS = reg("oak_planks", new Block(Properties.m_284310_()));
    public static final Block OAK_LOG = reg("oak_log", new Block(Properties.m_284310_()));
    public static final Block GLASS = reg("glass", new Block(Properties.m_284310_().transparent()));
    /**
     * Iron bars, torch, grass and water are plain Blocks here, without vanilla's own block
     * classes, so bars do not connect and water does not flow.
     */
    public static final Block IRON_BARS = reg("iron_bars", new Block(Properties.m_284310_().notSolid()));
    public static final Block TORCH = reg("torch", new Block(Properties.m_284310_().notSolid().replaceable()));
    public static final Block SHORT_GRASS = reg("grass", new Block(Properties.m_284310_().notSolid().replaceable()));
    public static final Block WATER = reg("water", new Block(Properties.m_284310_().liquid()));
    public static final Block f_50087_ = reg("chest", new ChestBlock(Properties.m_284310_().transparent()));

    private static Block reg(String id, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block);
        return block;
    }

    private Blocks() {}
}
