// Stand-in for DragonMineZ: the stats capability, attached to every player and carried over on respawn.
package com.dragonminez.common.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dragonminez", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StatsCapability {
    public static final Capability<StatsData> INSTANCE = new Capability<>("dragonminez:stats");

    private StatsCapability() {
    }

    @SubscribeEvent
    public static void attach(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player)
            event.addCapability(new ResourceLocation("dragonminez", "stats"), new StatsProvider());
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        StatsProvider.get(INSTANCE, event.getOriginal()).ifPresent(old ->
                StatsProvider.get(INSTANCE, event.getEntity()).ifPresent(now -> now.copyFrom(old)));
    }
}
