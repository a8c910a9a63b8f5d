// Stand-in for DragonMineZ: the training masters (only Master Frieza is needed).
package com.dragonminez.common.init.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public final class AllMastersEntity {
    private AllMastersEntity() {
    }

    public static class MasterFrieza extends Mob {
        public MasterFrieza(EntityType<? extends MasterFrieza> type, Level level) {
            super(type, level);
        }
    }
}
