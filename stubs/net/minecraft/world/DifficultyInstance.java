// Stand-in for the Minecraft game host: DifficultyInstance (local difficulty; opaque here).
package net.minecraft.world;

public class DifficultyInstance {
}
