package com.example.villagerreplacer.ai;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;

/**
 * Plays the action a reply states between asterisks, as in "*powers up* All right.".
 */
public final class NpcDialogueActions {
    private static final Pattern ACTION = Pattern.compile("\\*([^*]+)\\*");

    /**
     * The villager swings its arm and particles rise around it: flames for powering up or an aura,
     * white sparks for any other action. A reply without an action plays nothing.
     */
    public static void play(Villager npc, String reply) {
        if (reply == null) return;
        Matcher matcher = ACTION.matcher(reply);
        if (!matcher.find()) return;
        String action = matcher.group(1).toLowerCase(Locale.ROOT);
        npc.m_6674_(InteractionHand.MAIN_HAND);
        if (!(npc.m_9236_() instanceof ServerLevel level)) return;
        boolean power = action.contains("power") || action.contains("aura") || action.contains("transform");
        level.m_8767_(power ? ParticleTypes.f_123744_ : ParticleTypes.f_123810_,
                npc.m_20185_(), npc.m_20186_() + npc.m_20206_() * 0.7, npc.m_20189_(),
                power ? 24 : 12, 0.4, 0.5, 0.4, 0.02);
    }

    private NpcDialogueActions() {}
}
