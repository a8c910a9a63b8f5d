/*
 * Registers a key mapping and, at the end of each client tick, handles its presses by opening
 * DragonBallCreationScreen. Before the screen opens, a press must pass a config or permission
 * check, a race check and a dragonminez "mutant" effect check. Each failed check shows a message
 * instead of the screen.
 */
package com.example.villagerreplacer.client;

import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.client.gui.DragonBallCreationScreen;
import com.example.villagerreplacer.data.NpcGameplayConfig;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid="villager_replacer", value=Dist.CLIENT, bus=Mod.EventBusSubscriber.Bus.MOD)
public final class NamekDragonBallKeyEvents {
    public static final KeyMapping OPEN=new KeyMapping("key.villager_replacer.dragon_ball_creation",InputConstants.Type.KEYSYM,66,"key.categories.villager_replacer");
    /**
     * The mapping must be registered on the mod bus, which is why the tick handler lives in the
     * nested class on the Forge bus.
     */
    @SubscribeEvent public static void keys(RegisterKeyMappingsEvent e){e.register(OPEN);}
    @Mod.EventBusSubscriber(modid="villager_replacer",value=Dist.CLIENT,bus=Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeEvents{
        @SubscribeEvent public static void tick(TickEvent.ClientTickEvent e){
            if(e.phase!=TickEvent.Phase.END) return;
            Minecraft m=Minecraft.m_91087_();
            // Loops as long as OPEN.m_90859_() returns true. Each failing check uses continue to
            // move to the next iteration rather than leaving the method.
            while(OPEN.m_90859_()){
                if(m.f_91074_==null||m.f_91080_!=null) continue;
                // The press passes if either the config flag is set or m_20310_(2) is true; for
                // example, the flag can be false and the press still proceeds.
                if(!(NpcGameplayConfig.get().enableVillagerExpansionDragonBalls||m.f_91074_.m_20310_(2))){
                    m.f_91074_.m_5661_(Component.m_237113_("Villager Expansion Dragon Balls are disabled in villager_replacer/npc_gameplay.json."),true);
                    continue;
                }
                // Gives "" when the player has no stats capability, which then fails the check
                // below.
                String race=m.f_91074_.getCapability(StatsCapability.INSTANCE).map(s->VillagerCharacterData.normalizeRace(s.getCharacter().getRaceName())).orElse("");
                // This is a substring test, so any normalized race containing "namek" passes.
                if(!race.contains("namek")){m.f_91074_.m_5661_(Component.m_237113_("Only Namekians can create Dragon Balls."),true);continue;}
                // Looked up on every press; it is null when no "dragonminez:mutant" effect is
                // registered, and that case shows the requirement message.
                MobEffect mutant=ForgeRegistries.MOB_EFFECTS.getValue(ResourceLocation.fromNamespaceAndPath("dragonminez","mutant"));
                if(mutant!=null&&m.f_91074_.m_21023_(mutant)) m.m_91152_(new DragonBallCreationScreen());
                else m.f_91074_.m_5661_(Component.m_237113_("Dragon Ball creation requires the rare DMZ Mutant effect."),true);
            }
        }
    }
}
