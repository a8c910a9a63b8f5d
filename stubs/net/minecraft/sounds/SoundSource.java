// Stand-in for the Minecraft game host: sound categories.
package net.minecraft.sounds;

public enum SoundSource { MASTER, NEUTRAL, HOSTILE, AMBIENT, PLAYERS }
