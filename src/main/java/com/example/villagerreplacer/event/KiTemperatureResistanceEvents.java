/*
 * Adds a leveled DragonMineZ skill with the id temperature_resistance, keeps its cost and offering
 * entries in the skills config, and gives players commands to inspect and train it. On every 40th
 * END-phase player tick, the config gets 20 levels at 50,000 training points each, and the id is
 * appended to the frieza offering list. For server players the per-player skill entry is then
 * created, or its max level is corrected. The status command, the train command and toggleFromKey
 * all call ensureRegistered first, so they work on an entry that exists. Training also needs a
 * living AllMastersEntity.MasterFrieza returned by an area query around the player.
 */
package com.example.villagerreplacer.event;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.SkillsConfig;
import com.dragonminez.common.init.entities.AllMastersEntity;
import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.StatsSyncS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.common.stats.skills.Skill;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers the DMZ skill in the DragonMineZ Frieza skill offerings and keeps
 * each player's skill entry present.
 */
@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KiTemperatureResistanceEvents {
    public static final String SKILL_ID = "temperature_resistance";
    public static final String DISPLAY_NAME = "Ki Temperature Resistance";
    /**
     * Caps the skill at 20 levels; status and train report level * 5 percent, so level 20 shows
     * 100%.
     */
    public static final int MAX_LEVEL = 20;
    /**
     * Charged once per level trained, and copied into each of the 20 entries of the config cost
     * list.
     */
    public static final int TRAINING_COST = 50_000;

    private KiTemperatureResistanceEvents() {
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Returns unless the phase is END and f_19797_ is a multiple of 40, so the rest runs at
        // most once per 40 ticks for each player.
        if (event.phase != TickEvent.Phase.END || event.player.f_19797_ % 40 != 0) return;

        // Periodically re-applies the skill costs and Frieza offering; repeated runs change nothing.
        ensureDmzSkillConfig();

        // The config step above runs before this check, but stats entries are only touched for
        // ServerPlayer instances whose level has f_46443_ false.
        if (event.player.m_9236_().f_46443_ || !(event.player instanceof ServerPlayer player)) return;
        ensureRegistered(player);
    }

    /**
     * Does nothing while the skills config is null. Costs are rewritten only when the stored list
     * differs element by element, and the id is appended to the frieza list only when absent, so
     * the list never gains duplicates.
     */
    private static void ensureDmzSkillConfig() {
        SkillsConfig config = ConfigManager.getSkillsConfig();
        if (config == null) return;
        List<Integer> costs = new ArrayList<>(Collections.nCopies(MAX_LEVEL, TRAINING_COST));
        SkillsConfig.SkillCosts configured = config.getSkills().get(SKILL_ID);
        if (configured == null) config.getSkills().put(SKILL_ID, new SkillsConfig.SkillCosts(costs));
        else if (!costs.equals(configured.getCosts())) configured.setCosts(costs);

        List<String> frieza = config.getSkillOfferings().get("frieza");
        if (frieza == null || !frieza.contains(SKILL_ID)) {
            // Appends to a copy and puts the copy back, so the previously stored frieza list
            // object is left unmodified.
            List<String> updated = frieza == null ? new ArrayList<>() : new ArrayList<>(frieza);
            updated.add(SKILL_ID);
            config.getSkillOfferings().put("frieza", updated);
        }
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // Builds /kitemperature status, /kitemperature train (one level) and /kitemperature train
        // <levels>. Brigadier rejects any levels value outside 1..20 before train is called.
        event.getDispatcher().register(Commands.m_82127_("kitemperature")
                .then(Commands.m_82127_("status").executes(c -> status(c.getSource().m_81375_())))
                .then(Commands.m_82127_("train")
                        .executes(c -> train(c.getSource().m_81375_(), 1))
                        .then(Commands.m_82129_("levels", IntegerArgumentType.integer(1, MAX_LEVEL))
                                .executes(c -> train(c.getSource().m_81375_(),
                                        IntegerArgumentType.getInteger(c, "levels"))))));
    }

    /**
     * The lambda writes into a one-element array because it cannot assign a local. The method
     * returns 0 when the capability or the skill is missing, and clamps the stored level, so 25
     * reads as 20 and -3 reads as 0.
     */
    public static int level(ServerPlayer player) {
        final int[] result = {0};
        StatsProvider.get(StatsCapability.INSTANCE, player).ifPresent(c -> {
            Skill skill = c.getSkills().getSkill(SKILL_ID);
            if (skill != null) result[0] = Math.max(0, Math.min(MAX_LEVEL, skill.getLevel()));
        });
        return result[0];
    }

    /**
     * Returns false when the capability is absent, and also when the level is 0 even if the active
     * flag is set.
     */
    public static boolean active(ServerPlayer player) {
        final boolean[] result = {false};
        StatsProvider.get(StatsCapability.INSTANCE, player).ifPresent(c -> {
            Skill skill = c.getSkills().getSkill(SKILL_ID);
            result[0] = skill != null && skill.getLevel() > 0 && skill.isActive();
        });
        return result[0];
    }

    /**
     * A missing entry is created at level 0 with the active flag true and max level 20. An entry
     * with a different max level is given 20, and only a level above 20 is lowered: max 10 at
     * level 10 becomes max 20 at level 10. A stats sync is sent only in these two cases.
     */
    private static void ensureRegistered(ServerPlayer player) {
        StatsProvider.get(StatsCapability.INSTANCE, player).ifPresent(data -> {
            Skill skill = data.getSkills().getSkill(SKILL_ID);
            if (skill == null) {
                data.getSkills().getAllSkills().put(SKILL_ID, new Skill(DISPLAY_NAME, 0, true, MAX_LEVEL));
                NetworkHandler.sendToTrackingEntityAndSelf(new StatsSyncS2C(player), player);
            } else if (skill.getMaxLevel() != MAX_LEVEL) {
                skill.setMaxLevel(MAX_LEVEL);
                if (skill.getLevel() > MAX_LEVEL) skill.setLevel(MAX_LEVEL);
                NetworkHandler.sendToTrackingEntityAndSelf(new StatsSyncS2C(player), player);
            }
        });
    }

    /**
     * At level 7 with the skill on, the message reads "level 7/20 (ON) — 35% temperature
     * protection". It returns 1 as the command's success count.
     */
    private static int status(ServerPlayer player) {
        ensureRegistered(player);
        int level = level(player);
        player.m_213846_(Component.m_237113_(DISPLAY_NAME + ": level " + level + "/" + MAX_LEVEL + " ("
                + (active(player) ? "ON" : "OFF") + ") — " + (level * 5) + "% temperature protection"));
        return 1;
    }

    /** Toggles the skill on or off once at least one level is learned. */
    public static int toggleFromKey(ServerPlayer player) {
        // Registering first means a skill that is still missing gets created at level 0, which
        // then hits the learn-first message rather than toggling.
        ensureRegistered(player);
        StatsProvider.get(StatsCapability.INSTANCE, player).ifPresent(data -> {
            Skill skill = data.getSkills().getSkill(SKILL_ID);
            if (skill == null || skill.getLevel() <= 0) {
                player.m_213846_(Component.m_237113_("Learn at least one level before activating "
                        + DISPLAY_NAME + "."));
                return;
            }
            skill.setActive(!skill.isActive());
            NetworkHandler.sendToTrackingEntityAndSelf(new StatsSyncS2C(player), player);
            player.m_213846_(Component.m_237113_(DISPLAY_NAME + " is now "
                    + (skill.isActive() ? "ON" : "OFF") + "."));
        });
        return 1;
    }

    /**
     * Returns 0 only when no master is found. Otherwise it returns 1, even if no level was
     * trained.
     */
    private static int train(ServerPlayer player, int requested) {
        ensureRegistered(player);
        boolean masterFriezaNearby = !player.m_9236_().m_6443_(
                AllMastersEntity.MasterFrieza.class, player.m_20191_().m_82400_(8.0), entity -> entity.m_6084_()).isEmpty();
        if (!masterFriezaNearby) {
            player.m_213846_(Component.m_237113_(
                    "Only Master Frieza can teach " + DISPLAY_NAME + ". Stand near him to train."));
            return 0;
        }

        StatsProvider.get(StatsCapability.INSTANCE, player).ifPresent(data -> {
            Skill skill = data.getSkills().getSkill(SKILL_ID);
            int trained = 0;
            // Each pass charges 50,000 points for one level. With 120,000 points at level 18 and 5
            // requested, two passes leave 20,000 points at level 20, and the loop stops at the
            // cap.
            while (skill != null && trained < requested && skill.getLevel() < MAX_LEVEL) {
                if (data.getResources().getTrainingPoints() < TRAINING_COST) break;
                data.getResources().removeTrainingPoints(TRAINING_COST);
                skill.setLevel(skill.getLevel() + 1);
                // Every trained level sets the active flag, so training also switches a disabled
                // skill back on.
                skill.setActive(true);
                trained++;
            }
            // The sync is sent even when nothing was trained.
            NetworkHandler.sendToTrackingEntityAndSelf(new StatsSyncS2C(player), player);
            // When nothing was trained, a skill at 20 gets the mastered message; every other zero
            // result gets the TP message.
            if (trained == 0 && skill != null && skill.getLevel() >= MAX_LEVEL) {
                player.m_213846_(Component.m_237113_(DISPLAY_NAME + " is already mastered."));
            } else if (trained == 0) {
                player.m_213846_(Component.m_237113_("Not enough TP for the next level."));
            } else {
                player.m_213846_(Component.m_237113_("Trained " + DISPLAY_NAME + " to level "
                        + skill.getLevel() + "/" + MAX_LEVEL + ". Protection: " + (skill.getLevel() * 5) + "%."));
            }
        });
        return 1;
    }
}
