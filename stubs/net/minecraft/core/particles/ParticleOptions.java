// Stand-in for the Minecraft game host: particle options.
package net.minecraft.core.particles;

public interface ParticleOptions {}
