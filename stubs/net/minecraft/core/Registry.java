// Stand-in for the Minecraft game host: registry type (used only as a key parameter).
package net.minecraft.core;

public interface Registry<T> {}
