// Stand-in for Forge: handle to a value a DeferredRegister registers at load.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class RegistryObject<T> {
    private final ResourceLocation id;
    private final Supplier<? extends T> supplier;
    private volatile T value;

    RegistryObject(ResourceLocation id, Supplier<? extends T> supplier) { this.id = id; this.supplier = supplier; }

    public T get() {
        T v = value;
        // Throws IllegalStateException when unfilled, where Forge throws NullPointerException.
        if (v == null) throw new IllegalStateException("Registry object not present: " + id);
        return v;
    }

    public ResourceLocation getId() { return id; }

    T create() { return value = supplier.get(); }
}
