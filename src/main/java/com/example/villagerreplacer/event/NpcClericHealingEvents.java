/*
 * Makes villagers whose civilization job is CLERIC heal players and villagers near them. A cleric
 * is checked once per 20 values of f_19797_, at an offset taken from m_19879_, and only when
 * m_5448_ is null and game time has reached its NEXT_HEAL. It picks the closest living Player or
 * Villager below 75% of m_21233_. A patient with an m_20280_ above 16 makes the cleric navigate
 * toward them instead. Only an actual heal sets the 80-tick cooldown, so a walking cleric
 * re-checks on its next 20-tick slot.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;

import java.util.Comparator;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcClericHealingEvents {
    private static final String NEXT_HEAL = "dmz_cleric_next_heal";

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Villager cleric) || cleric.m_9236_().f_46443_
                || !(cleric.m_9236_() instanceof ServerLevel level) || cleric.m_5448_() != null
                || VillagerCivilizationData.getJob(cleric) != VillagerJob.CLERIC
                || cleric.f_19797_ % 20 != Math.floorMod(cleric.m_19879_(), 20)
                || level.m_46467_() < cleric.getPersistentData().m_128454_(NEXT_HEAL)) return;

        // The patient threshold is 75% of m_21233_: with 20 it takes values below 15. The cleric
        // itself is excluded, and the smallest cleric.m_20280_ wins.
        LivingEntity patient = level.m_6443_(LivingEntity.class, cleric.m_20191_().m_82400_(32),
                        entity -> entity != cleric && entity.m_6084_()
                                && entity.m_21223_() < entity.m_21233_() * 0.75F
                                && (entity instanceof Player || entity instanceof Villager))
                .stream().min(Comparator.comparingDouble(cleric::m_20280_)).orElse(null);
        if (patient == null) return;

        if (cleric.m_20280_(patient) > 16) {
            cleric.m_21573_().m_5624_(patient, 0.8);
            cleric.getPersistentData().m_128359_("dmz_current_task", "Going to heal " + patient.m_7755_().getString());
            return;
        }

        // Heals the larger of 3 and 20% of m_21233_, so 20 gives 4 and 10 gives 3.
        patient.m_5634_(Math.max(3.0F, patient.m_21233_() * 0.20F));
        cleric.m_6674_(InteractionHand.MAIN_HAND);
        level.m_8767_(ParticleTypes.f_123750_,
                patient.m_20185_(), patient.m_20186_() + patient.m_20206_() * 0.7, patient.m_20189_(),
                6, 0.35, 0.25, 0.35, 0.02);
        level.m_5594_(null, patient.m_20183_(), SoundEvents.f_11772_,
                SoundSource.NEUTRAL, 0.65F, 1.35F);
        cleric.getPersistentData().m_128359_("dmz_current_task", "Healing " + patient.m_7755_().getString());
        // Stores the time of the next allowed heal as the current m_46467_ plus 80.
        cleric.getPersistentData().m_128356_(NEXT_HEAL, level.m_46467_() + 80);
    }

    private NpcClericHealingEvents() {}
}
