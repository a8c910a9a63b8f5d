// Stand-in for the Minecraft game host: DamageSource (kind of damage and who caused it).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity attacker;

    public DamageSource(String type, Entity attacker) { this.type = type; this.attacker = attacker; }

    public Entity m_7639_() { return attacker; }
    public String type() { return type; }
}
