// Stand-in for Forge: a registry of game objects by id.
package net.minecraftforge.registries;

import java.util.Collection;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    ResourceLocation getKey(V value);
    V getValue(ResourceLocation id);
    boolean containsKey(ResourceLocation id);
    Collection<V> getValues();
    void register(ResourceLocation id, V value);
}
