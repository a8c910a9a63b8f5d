// Stand-in for the Minecraft game host: particle type constants.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

/**
 * These particle types are not entered in any registry in this stub, unlike Minecraft, which
 * registers each one.
 */
public final class ParticleTypes {
    private ParticleTypes() {}
    public static final SimpleParticleType f_123744_ = new SimpleParticleType(new ResourceLocation("minecraft", "flame"));
    public static final SimpleParticleType f_123750_ = new SimpleParticleType(new ResourceLocation("minecraft", "heart"));
    public static final SimpleParticleType f_123810_ = new SimpleParticleType(new ResourceLocation("minecraft", "end_rod"));
}
