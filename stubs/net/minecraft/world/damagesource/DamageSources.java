// Stand-in for the Minecraft game host: DamageSources (factory of the standard damage sources).
package net.minecraft.world.damagesource;

public class DamageSources {
    public DamageSource m_269341_() { return new DamageSource("outOfWorld", null); }
    public DamageSource m_269425_() { return new DamageSource("magic", null); }
}
