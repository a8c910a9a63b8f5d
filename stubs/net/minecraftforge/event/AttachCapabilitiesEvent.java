// Stand-in for Forge: lets mods attach capability providers to a new game object.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.eventbus.api.Event;

public class AttachCapabilitiesEvent<T> extends Event {
    private final T object;
    private final List<ICapabilityProvider> providers = new ArrayList<>();

    public AttachCapabilitiesEvent(Class<T> type, T object) { this.object = object; }

    public T getObject() { return object; }
    /**
     * Drops the key; Forge throws on a key already added.
     */
    public void addCapability(ResourceLocation key, ICapabilityProvider provider) { providers.add(provider); }
    public List<ICapabilityProvider> providers() { return providers; }
}
