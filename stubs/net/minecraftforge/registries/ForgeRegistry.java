// Stand-in for Forge: plain in-memory registry (ids in registration order, keys by identity).
package net.minecraftforge.registries;

import java.util.*;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    @Override public synchronized ResourceLocation getKey(V value) { return byValue.get(value); }
    /**
     * Unknown ids give null here, while Forge gives the default entry for defaulted registries
     * like blocks.
     */
    @Override public synchronized V getValue(ResourceLocation id) { return byId.get(id); }
    @Override public synchronized boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    @Override public synchronized Collection<V> getValues() { return new ArrayList<>(byId.values()); }

    @Override
    public synchronized void register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("duplicate registry id " + id);
        byId.put(id, value);
        byValue.put(value, id);
    }
}
