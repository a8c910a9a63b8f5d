// Stand-in for the Minecraft game host: Sensing (line of sight through the level's solid blocks).
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) { this.mob = mob; }

    /**
     * Sight is tested by sampling points every quarter block against full solid blocks, unlike the
     * game, which ray-traces block shapes.
     */
    public boolean m_148306_(Entity e) {
        Level level = mob.m_9236_();
        if (e == null || level == null || e.m_9236_() != level) return false;
        double x0 = mob.m_20185_(), y0 = mob.m_20186_() + mob.m_20206_() * 0.85, z0 = mob.m_20189_();
        double dx = e.m_20185_() - x0, dy = e.m_20186_() + e.m_20206_() * 0.85 - y0, dz = e.m_20189_() - z0;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist > 128) return false;
        int steps = (int) Math.ceil(dist * 4);
        for (int i = 1; i < steps; i++) {
            double f = (double) i / steps;
            BlockPos pos = new BlockPos((int) Math.floor(x0 + dx * f), (int) Math.floor(y0 + dy * f), (int) Math.floor(z0 + dz * f));
            if (level.m_8055_(pos).m_60804_(level, pos)) return false;
        }
        return true;
    }
}
