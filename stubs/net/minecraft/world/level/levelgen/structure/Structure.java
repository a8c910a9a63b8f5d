// Stand-in for the Minecraft game host: Structure (a structure kind, e.g. a village).
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.resources.ResourceLocation;

public class Structure {
    private final ResourceLocation id;

    public Structure(ResourceLocation id) { this.id = id; }

    @Override public String toString() { return "Structure{" + id + "}"; }
}
