// Stand-in for the Minecraft game host: Biome (opaque; levels name their biome by key).
package net.minecraft.world.level.biome;

public class Biome {
}
