// Stand-in for DragonMineZ: packet telling clients that a player's progression (stats, skills) changed.
package com.dragonminez.common.network.S2C;

import net.minecraft.world.entity.player.Player;

public record ProgressionSyncS2C(int entityId) {
    public ProgressionSyncS2C(Player player) { this(player.m_19879_()); }
}
