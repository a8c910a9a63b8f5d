// Stand-in for the Minecraft game host: StructureTags.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureTags {
    public static final TagKey<Structure> f_215889_ = new TagKey<>(new ResourceLocation("minecraft", "village"));

    private StructureTags() {}
}
