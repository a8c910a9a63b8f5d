// Stand-in for the Minecraft game host: BlockState (one state per block, no properties).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;

public final class BlockState {
    private final Block block;
    private final BlockBehaviour.Properties p;

    public BlockState(Block block, BlockBehaviour.Properties properties) { this.block = block; this.p = properties; }

    public Block m_60734_() { return block; }
    public boolean m_155947_() { return block instanceof EntityBlock; }
    public boolean m_247087_() { return p.replaceable; }
    public boolean m_60795_() { return p.air; }
    /**
     * Ignores level, position and face; the game checks the shape of that face.
     */
    public boolean m_60783_(Level level, BlockPos pos, Direction face) { return p.solid; }
    public boolean m_60804_(Level level, BlockPos pos) { return p.solid && !p.transparent; }
    public boolean isLiquid() { return p.liquid; }
    public boolean blocksMotion() { return p.solid || p.liquid; }

    @Override public String toString() { return "BlockState{" + block + "}"; }
}
