// Stand-in for the Minecraft game host: LevelChunk (a 16x16 column view of a level).
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
    private final Level level;
    private final int x, z;

    public LevelChunk(Level level, int chunkX, int chunkZ) { this.level = level; this.x = chunkX; this.z = chunkZ; }

    public Map<BlockPos, BlockEntity> m_62954_() { return level.blockEntitiesInChunk(x, z); }
    public Level getLevel() { return level; }
}
