// Stand-in for Forge: collects a mod's registry entries; the loader fills them in.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private static final List<DeferredRegister<?>> ON_BUS = new ArrayList<>();
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final List<RegistryObject<? extends T>> entries = new ArrayList<>();

    private DeferredRegister(IForgeRegistry<T> registry, String modid) { this.registry = registry; this.modid = modid; }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) { return new DeferredRegister<>(registry, modid); }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        RegistryObject<I> o = new RegistryObject<>(new ResourceLocation(modid, name), sup);
        entries.add(o);
        return o;
    }

    public void register(IEventBus modBus) {
        // The bus is ignored; this register joins one global list, and its entries are created
        // only when ModLoader calls fill for its registry.
        synchronized (ON_BUS) { ON_BUS.add(this); }
    }

    /** Host side: creates and registers the entries of every bus-registered DeferredRegister for that registry. */
    public static void fill(IForgeRegistry<?> registry) {
        List<DeferredRegister<?>> regs;
        synchronized (ON_BUS) { regs = new ArrayList<>(ON_BUS); }
        for (DeferredRegister<?> r : regs) if (r.registry == registry) r.fillEntries();
    }

    private void fillEntries() {
        for (RegistryObject<? extends T> o : entries) registry.register(o.getId(), o.create());
    }
}
