// Stand-in for the Minecraft game host: MobEffectCategory (good, bad or neutral effect).
package net.minecraft.world.effect;

public enum MobEffectCategory { BENEFICIAL, HARMFUL, NEUTRAL }
