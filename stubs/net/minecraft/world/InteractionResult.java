// Stand-in for the Minecraft game host: InteractionResult (outcome of a use or click).
package net.minecraft.world;

public enum InteractionResult { SUCCESS, CONSUME, PASS, FAIL }
