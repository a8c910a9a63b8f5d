// Stand-in for the Minecraft game host: LightningBolt (lives 10 ticks; unless visual only, burns and hurts what it strikes).
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }

    public void m_20874_(boolean visualOnly) { this.visualOnly = visualOnly; }
    public boolean isVisualOnly() { return visualOnly; }

    @Override
    public void tick() {
        super.tick();
        if (f_19797_ == 1 && !visualOnly && !m_9236_().f_46443_) {
            for (LivingEntity hit : m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82400_(3.0))) {
                hit.fireTicks = 160;
                hit.m_6469_(new DamageSource("lightningBolt", this), 5.0F);
            }
        }
        if (f_19797_ >= 10) m_146870_();
    }
}
