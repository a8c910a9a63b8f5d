// Stand-in for the Minecraft game host: BlockItem (an item that places its block).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.putIfAbsent(block, this);
    }

    public Block getBlock() { return block; }

    /** Places the block at pos if the spot is replaceable; reverted when the EntityPlaceEvent is cancelled. */
    public boolean place(Level level, BlockPos pos, LivingEntity placer, ItemStack stack) {
        BlockState old = level.m_8055_(pos), state = block.m_49966_();
        if (!old.m_247087_() || !level.m_46597_(pos, state)) return false;
        block.m_6402_(level, pos, state, placer, stack);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, placer))) {
            level.m_46597_(pos, old);
            return false;
        }
        if (!(placer instanceof Player p && p.m_7500_())) stack.m_41774_(1);
        return true;
    }
}
