// Stand-in for DragonMineZ: holds one player's StatsData and serves it as the stats capability.
package com.dragonminez.common.stats;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

public class StatsProvider implements ICapabilityProvider {
    private final StatsData data = new StatsData();
    private final LazyOptional<StatsData> holder = LazyOptional.of(() -> data);

    public static <T> LazyOptional<T> get(Capability<T> cap, Entity entity) {
        return entity.getCapability(cap);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return cap == StatsCapability.INSTANCE ? (LazyOptional<T>) (LazyOptional<?>) holder : LazyOptional.empty();
    }
}
