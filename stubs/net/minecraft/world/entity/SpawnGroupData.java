// Stand-in for the Minecraft game host: SpawnGroupData (data shared by a spawned group).
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
