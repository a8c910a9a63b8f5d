// Stand-in for Forge: the set of loaded mod ids.
package net.minecraftforge.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> ids = ConcurrentHashMap.newKeySet();

    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String modId) { return ids.contains(modId); }
    /**
     * Forge's ModList has no add or remove; here ids appear only through add.
     */
    public void add(String modId) { ids.add(modId); }
    public void remove(String modId) { ids.remove(modId); }
}
