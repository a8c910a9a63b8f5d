package com.example.villagerreplacer.api;

import com.example.villagerreplacer.data.NpcDialogueMemory;
import com.example.villagerreplacer.data.NpcDialogueService;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

/**
 * The mod's entry point for an NPC's AI reply. It may block, so callers run it off the server
 * thread.
 */
public final class NpcAiApi {
    /**
     * The player is null for talk between villagers, whose reply keeps its line breaks (one line per
     * speaker). The answer comes from NpcDialogueService, which picks the endpoint, the client relay
     * or an offline line.
     */
    public static String reply(Villager npc, ServerPlayer player, String system, List<NpcAiMessage> history, String prompt) {
        List<NpcDialogueMemory.Message> turns = history == null ? List.of()
                : history.stream().map(m -> new NpcDialogueMemory.Message(m.role(), m.text())).toList();
        return NpcDialogueService.reply(system == null ? "" : system, turns, prompt == null ? "" : prompt, player == null);
    }

    private NpcAiApi() {}
}
