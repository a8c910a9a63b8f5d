// Stand-in for the Minecraft game host: PlayerAdvancements (criteria a player was awarded).
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.Advancement;

public class PlayerAdvancements {
    private final Map<Advancement, Set<String>> awarded = new HashMap<>();

    /**
     * Accepts any criterion name, while Minecraft grants only criteria the advancement defines.
     */
    public boolean m_135988_(Advancement advancement, String criterion) {
        return awarded.computeIfAbsent(advancement, a -> new HashSet<>()).add(criterion);
    }

    public boolean has(Advancement advancement, String criterion) {
        return awarded.getOrDefault(advancement, Set.of()).contains(criterion);
    }
}
