// Stand-in for the Minecraft game host: ServerAdvancementManager (advancements by id; empty unless the host adds some).
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new HashMap<>();

    public Advancement m_136041_(ResourceLocation id) { return advancements.get(id); }
    public void add(Advancement advancement) { advancements.put(advancement.getId(), advancement); }
}
