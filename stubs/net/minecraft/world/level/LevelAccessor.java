// Stand-in for the Minecraft game host: LevelAccessor (marker interface that Level implements).
package net.minecraft.world.level;

public interface LevelAccessor {
}
