// Stand-in for the Minecraft game host: WorldBorder (square border around 0,0).
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private final double radius = 29_999_984;

    public boolean m_61937_(BlockPos pos) {
        return pos.m_123341_() >= -radius && pos.m_123341_() < radius && pos.m_123343_() >= -radius && pos.m_123343_() < radius;
    }
}
