// Stand-in for the Minecraft game host: ServerLevelAccessor (marker interface that ServerLevel implements).
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
}
