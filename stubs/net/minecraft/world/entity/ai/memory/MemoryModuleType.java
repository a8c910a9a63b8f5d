// Stand-in for the Minecraft game host: MemoryModuleType (key of a brain memory).
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.GlobalPos;

public final class MemoryModuleType<U> {
    public static final MemoryModuleType<GlobalPos> f_26359_ = new MemoryModuleType<>("home");
    public static final MemoryModuleType<GlobalPos> f_26360_ = new MemoryModuleType<>("job_site");

    private final String name;

    private MemoryModuleType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
