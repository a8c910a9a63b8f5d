// Stand-in for the Minecraft game host: TagKey (a named tag of registry entries).
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location) {
}
