// Stand-in for DragonMineZ: packet telling clients that a player's stats changed.
package com.dragonminez.common.network.S2C;

import net.minecraft.world.entity.player.Player;

public record StatsSyncS2C(int entityId) {
    public StatsSyncS2C(Player player) { this(player.m_19879_()); }
}
