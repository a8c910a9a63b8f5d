/*
 * Registers the mod's blocks, items, block entity types and sounds on the mod event bus, then sets
 * up the network channel and runs a one-time cleanup of a retired pack. Everything happens in the
 * constructor, so it all runs once when the mod is loaded.
 */
package com.example.villagerreplacer;

import com.example.villagerreplacer.data.RetiredContentCleanup;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.registry.ModBlocks;
import com.example.villagerreplacer.registry.ModSounds;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("villager_replacer")
public final class VillagerReplacer {
    public VillagerReplacer() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Blocks first: the items and the block entity type are built from them.
        ModBlocks.BLOCKS.register(modBus);
        ModBlocks.ITEMS.register(modBus);
        ModBlocks.BLOCK_ENTITY_TYPES.register(modBus);
        ModSounds.SOUNDS.register(modBus);
        // The channel is set up here, at mod load, so the packets the mod sends already have a
        // channel when play starts.
        NetworkHandler.register();
        RetiredContentCleanup.removeLegacyRagaPack();
    }
}
