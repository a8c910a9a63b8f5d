/*
 * Registers two sound events through a deferred register under the villager_replacer namespace.
 * Each sound's location is that namespace plus its registry name.
 */
package com.example.villagerreplacer.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "villager_replacer");
    public static final RegistryObject<SoundEvent> NOT_READY_ROAR = sound("not_ready_roar");
    public static final RegistryObject<SoundEvent> RAGA_CELESTIAL_CHIME = sound("raga_celestial_chime");

    /**
     * The same name serves as the registry entry and the sound location, e.g. not_ready_roar
     * becomes villager_replacer:not_ready_roar.
     */
    private static RegistryObject<SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("villager_replacer", name)));
    }

    private ModSounds() {}
}
