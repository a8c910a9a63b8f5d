// Stand-in for the Minecraft game host: PathNavigation (keeps where a mob was told to walk; nothing moves it).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 targetPos;
    private Entity targetEntity;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean m_26519_(double x, double y, double z, double speed) {
        targetPos = new Vec3(x, y, z);
        targetEntity = null;
        this.speed = speed;
        return true;
    }

    public boolean m_5624_(Entity target, double speed) {
        if (target == null || target == mob) return false;
        targetEntity = target;
        targetPos = null;
        this.speed = speed;
        return true;
    }

    public void m_26573_() {
        targetPos = null;
        targetEntity = null;
        speed = 0;
    }

    /** Host side: the point walked to (the target entity's current position), or null when idle. */
    public Vec3 targetPos() { return targetEntity != null ? targetEntity.m_20182_() : targetPos; }
    public Entity targetEntity() { return targetEntity; }
    public double speed() { return speed; }
}
