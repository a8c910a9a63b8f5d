// Stand-in for the Minecraft game host: vanilla sound constants.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}
    public static final SoundEvent f_11736_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "block.beacon.activate"));
    public static final SoundEvent f_11772_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "entity.player.levelup"));
}
