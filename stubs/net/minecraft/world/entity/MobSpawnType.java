// Stand-in for the Minecraft game host: MobSpawnType (why a mob was spawned).
package net.minecraft.world.entity;

public enum MobSpawnType { NATURAL, SPAWNER, COMMAND, BREEDING, EVENT }
