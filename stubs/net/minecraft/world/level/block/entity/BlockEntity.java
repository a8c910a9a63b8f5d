// Stand-in for the Minecraft game host: BlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockEntityType<?> type;
    private final BlockPos pos;
    private final BlockState state;
    private final CompoundTag persistentData = new CompoundTag();

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.pos = pos.m_7949_();
        this.state = state;
    }

    public BlockState m_58900_() { return state; }
    public CompoundTag getPersistentData() { return persistentData; }
    /**
     * setChanged does nothing here, while vanilla marks the chunk unsaved and updates comparator
     * neighbours.
     */
    public void m_6596_() {}
    public BlockPos getBlockPos() { return pos; }
}
