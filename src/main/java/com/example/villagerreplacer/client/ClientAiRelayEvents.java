/*
 * Periodically tells the server whether this client can relay AI dialogue requests, based on the
 * local NpcDialogueConfig. At the end of each client tick it counts ticks while a session is
 * present, then sends a ClientAiRelayStatusPacket at the 20th tick and at every multiple of 200.
 */
package com.example.villagerreplacer.client;

import com.example.villagerreplacer.data.NpcDialogueConfig;
import com.example.villagerreplacer.data.NpcDialogueService;
import com.example.villagerreplacer.network.ClientAiRelayStatusPacket;
import com.example.villagerreplacer.network.NetworkHandler;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientAiRelayEvents {
    /**
     * Counts ticks since the session appeared. It is reset to 0 whenever f_91074_ or m_91403_() is
     * null, so the 20th-tick report repeats after every new join.
     */
    private static int ticks;
    private ClientAiRelayEvents() {}
    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent e){
        if(e.phase != TickEvent.Phase.END) return;
        Minecraft m=Minecraft.m_91087_();
        if(m.f_91074_==null||m.m_91403_()==null){ ticks=0; return; }
        // Report relay readiness shortly after joining, then every 200 ticks.
        if(++ticks==20||ticks%200==0){
            NpcDialogueConfig c=NpcDialogueConfig.get();
            // All four conditions must hold. For example, provider "OLLAMA" passes the
            // case-insensitive check, but a non-local endpoint still gives false, and that false
            // is sent too.
            boolean ready=c.enabled&&c.clientRelayEnabled&&"ollama".equalsIgnoreCase(c.provider)&&NpcDialogueService.isLocal(c.endpoint);
            NetworkHandler.CHANNEL.sendToServer(new ClientAiRelayStatusPacket(ready));
        }
    }
}
