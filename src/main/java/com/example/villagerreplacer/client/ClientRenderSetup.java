/*
 * Registers client entity renderers on the mod bus. The f_20492_ type gets DMZVillagerRenderer and
 * the f_20494_ type gets WanderingTraderReplacementRenderer. The "corpse:corpse" type gets
 * CorpseDmzRenderer, but only when that type is found in the registry.
 */
package com.example.villagerreplacer.client;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientRenderSetup {
    private ClientRenderSetup(){}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event){
        // The factory also gives the renderer context to CorpseDmzRenderEvents.initialize, which
        // replaces that class's shared renderer each time this factory runs.
        event.registerEntityRenderer(EntityType.f_20492_, context -> {
            CorpseDmzRenderEvents.initialize(context);
            return new DMZVillagerRenderer(context);
        });
        event.registerEntityRenderer(EntityType.f_20494_, WanderingTraderReplacementRenderer::new);
        EntityType<?> corpse = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.fromNamespaceAndPath("corpse", "corpse"));
        // The lookup returns null when no corpse type is registered, and then no corpse renderer
        // is added.
        if(corpse != null) registerCorpse(event, corpse);
    }

    /**
     * The registry hands back a wildcard type, so it is cast to EntityType<Entity> to match
     * CorpseDmzRenderer's generic parameter.
     */
    @SuppressWarnings("unchecked")
    private static void registerCorpse(EntityRenderersEvent.RegisterRenderers event, EntityType<?> type){
        event.registerEntityRenderer((EntityType<Entity>) type, CorpseDmzRenderer::new);
    }
}
