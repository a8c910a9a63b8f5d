// Stand-in for the Minecraft game host: MobEffect (a kind of status effect).
package net.minecraft.world.effect;

public class MobEffect {
    private final MobEffectCategory category;

    public MobEffect() { this(MobEffectCategory.NEUTRAL, 0); }
    public MobEffect(MobEffectCategory category, int color) { this.category = category; }

    public MobEffectCategory category() { return category; }
}
