// Stand-in for Forge: explosion events; Detonate comes before the listed blocks are destroyed.
package net.minecraftforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

/**
 * Holds no explosion object or affected entities, unlike Forge.
 */
public class ExplosionEvent extends Event {
    private final Level level;

    public ExplosionEvent(Level level) { this.level = level; }

    public Level getLevel() { return level; }

    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> affected;

        public Detonate(Level level, List<BlockPos> affected) { super(level); this.affected = affected; }

        public List<BlockPos> getAffectedBlocks() { return affected; }
    }
}
