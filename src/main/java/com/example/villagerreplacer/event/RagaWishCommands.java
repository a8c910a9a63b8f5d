/*
 * Runs the dragon-wish flows as a server command tree plus two chat listeners. Each flow is
 * two-step: an operator-level begin step stores flags in the player's persistent data, then either
 * a player subcommand or the player's next chat message reads them. Chat listeners cancel the
 * message and handle it as the answer. Each wish is a boolean token that consume() clears, so the
 * step that grants the wish happens at most once per begin step. Revival searches the two
 * afterlife dimensions and falls back to souls archived by NpcOtherworldDeathEvents.
 */
package com.example.villagerreplacer.event;

import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.ProgressionSyncS2C;
import com.dragonminez.common.network.S2C.StatsSyncS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.example.villagerreplacer.data.DmzFormCatalog;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Wish commands consumed by the Raga dialogue choices. */
@Mod.EventBusSubscriber(modid = "villager_replacer")
public final class RagaWishCommands {
    /**
     * Holds only static handlers, so it is never instantiated.
     */
    private RagaWishCommands() {
    }

    /**
     * Builds the dmzwish tree; revive and form take greedy strings so names with spaces arrive
     * whole, and they act on the player running the command.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("dmzwish")
                // The begin steps grant the wish itself, so only the dragon granting it (a command
                // wish run by the server) or an operator may start them.
                .then(Commands.m_82127_("beginrevive").requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> beginRevive(EntityArgument.m_91474_(c, "player")))))
                .then(Commands.m_82127_("revive")
                        .then(Commands.m_82129_("target", StringArgumentType.greedyString())
                                .executes(c -> revive(c.getSource().m_81375_(),
                                        StringArgumentType.getString(c, "target")))))
                .then(Commands.m_82127_("beginform").requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("maximum", IntegerArgumentType.integer(1, 2))
                                        .executes(c -> beginForm(EntityArgument.m_91474_(c, "player"),
                                                IntegerArgumentType.getInteger(c, "maximum"))))))
                .then(Commands.m_82127_("form").then(Commands.m_82129_("form_id", StringArgumentType.greedyString())
                        .executes(c -> form(c.getSource().m_81375_(),
                                StringArgumentType.getString(c, "form_id"))))));
    }

    /**
     * Spends the kill token first, so without a pending kill wish nobody is harmed; the target
     * then takes Float.MAX_VALUE damage.
     */
    private static int kill(ServerPlayer wisher, ServerPlayer target) {
        if (!consume(wisher, "RagaKillWish")) return 0;
        target.m_6469_(target.m_269291_().m_269341_(), Float.MAX_VALUE);
        return 1;
    }

    /**
     * Tries the inventory first and drops the bottle at the player only when the inventory does
     * not accept it.
     */
    private static int grantBlood(ServerPlayer player) {
        ItemStack bottle = NamekianBloodEvents.createBottle();
        if (!player.m_150109_().m_36054_(bottle)) player.m_36176_(bottle, false);
        player.m_5661_(Component.m_237113_("Your wish produced a Bottle of Namekian Blood."), false);
        return 1;
    }

    /**
     * Records the power as a persistent boolean on the player, which other code can read.
     */
    private static int grantDivinePower(ServerPlayer player) {
        player.getPersistentData().m_128379_("DivineNamekianPower", true);
        player.m_5661_(Component.m_237113_("Raga granted you Divine Namekian Power."), false);
        return 1;
    }

    /**
     * Adds 100 to each of six stats and syncs progression only when the stats capability is
     * present, though the chat message is sent either way.
     */
    private static int grantStats(ServerPlayer player) {
        player.getCapability(StatsCapability.INSTANCE).ifPresent(data -> {
            data.getStats().addStrength(100); data.getStats().addStrikePower(100);
            data.getStats().addResistance(100); data.getStats().addVitality(100);
            data.getStats().addKiPower(100); data.getStats().addEnergy(100);
            NetworkHandler.sendToTrackingEntityAndSelf(new ProgressionSyncS2C(player), player);
        });
        player.m_5661_(Component.m_237113_("Raga granted +100 to every core stat."), false);
        return 1;
    }

    /** Keeps the wish pending while the next chat message names the NPC or player to revive. */
    private static int beginRevive(ServerPlayer player) {
        // Two flags are set: RagaReviveWish is the token that revive() spends, while
        // AwaitingDragonReviveTarget only routes the next chat line to acceptReviveTarget.
        player.getPersistentData().m_128379_("RagaReviveWish", true);
        player.getPersistentData().m_128379_("AwaitingDragonReviveTarget", true);
        player.m_5661_(Component.m_237113_("Type the exact name of the NPC/player to revive, or type Everyone to revive the entire afterlife."), false);
        return 1;
    }

    /** Lists the forms of the player's current race so up to two of them can be chosen in chat. */
    private static int beginForm(ServerPlayer player, int maximum) {
        // A player without the stats capability gets an empty race, which is looked up like any
        // other race name.
        String race = player.getCapability(StatsCapability.INSTANCE)
                .map(data -> VillagerCharacterData.normalizeRace(data.getCharacter().getRaceName()))
                .orElse("");
        List<DmzFormCatalog.Entry> forms = DmzFormCatalog.forRace(race);
        if (forms.isEmpty()) {
            player.m_5661_(Component.m_237113_("No forms were found for your current race."), false);
            return 0;
        }
        // Clamps to 1..2 even though the command argument is already bounded to that range.
        int limit = Math.max(1, Math.min(2, maximum));
        player.getPersistentData().m_128405_("AwaitingDragonFormChoices", limit);
        // The race is stored so the chat answer is checked against the list shown here, not one
        // for a race chosen since.
        player.getPersistentData().m_128359_("AwaitingDragonFormRace", race);
        player.m_5661_(Component.m_237113_(limit == 2
                ? "Choose one or two forms. Type their numbers separated by a comma, for example: 2, 7"
                : "Choose one form by typing its number in chat."), false);
        // Eight numbered forms per chat line.
        for (int start = 0; start < forms.size(); start += 8) {
            // With 19 forms this prints three lines: 1–8, 9–16 and 17–19; numbers are 1-based (i +
            // 1).
            MutableComponent line = Component.m_237119_();
            for (int i = start; i < Math.min(forms.size(), start + 8); i++) {
                DmzFormCatalog.Entry entry = forms.get(i);
                // A separator goes before every entry except the first on each line.
                if (i > start) line.m_7220_(Component.m_237113_("  |  ").m_130940_(ChatFormatting.DARK_GRAY));
                // Only the number and form name are shown.
                line.m_7220_(Component.m_237113_((i + 1) + ". " + entry.name()).m_130940_(ChatFormatting.AQUA));
            }
            player.m_5661_(line, false);
        }
        return 1;
    }

    @SubscribeEvent
    public static void acceptReviveTarget(ServerChatEvent event) {
        // Fires for every chat message; it only acts when the revive prompt is pending.
        ServerPlayer player = event.getPlayer();
        if (!player.getPersistentData().m_128471_("AwaitingDragonReviveTarget")) return;
        // The answer is swallowed so the typed name never reaches public chat.
        event.setCanceled(true);
        // The prompt flag is cleared before revive() runs, so a name that matches nobody does not
        // re-prompt; RagaReviveWish stays set because revive() spends it only once a target is
        // found.
        player.getPersistentData().m_128473_("AwaitingDragonReviveTarget");
        revive(player, event.getRawText());
    }

    /** Accepts the 1-based form numbers typed in chat. */
    @SubscribeEvent
    public static void acceptFormChoices(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // A missing key reads as 0, so a limit of 0 or less means no form choice is pending.
        int limit = player.getPersistentData().m_128451_("AwaitingDragonFormChoices");
        if (limit <= 0) return;
        // Every message is swallowed while the choice is pending, including invalid ones.
        event.setCanceled(true);
        String race = player.getPersistentData().m_128461_("AwaitingDragonFormRace");
        List<DmzFormCatalog.Entry> forms = DmzFormCatalog.forRace(race);
        LinkedHashSet<Integer> selected = new LinkedHashSet<>();
        try {
            // Splits on runs of commas and spaces, so "2, 7" yields 2 and 7; the set drops
            // repeats, so "2 2" counts as one choice, and keeps typed order.
            for (String part : event.getRawText().trim().split("[, ]+")) if (!part.isBlank()) selected.add(Integer.parseInt(part));
        } catch (NumberFormatException ignored) {
            player.m_5661_(Component.m_237113_("Use the displayed form numbers, such as 2 or 2, 7."), false);
            // Returning before the keys are cleared leaves the prompt pending, so the player can
            // simply type again.
            return;
        }
        // With a limit of 2, "2, 7, 9" fails on size, and 0 or any number above the list length
        // fails on range.
        if (selected.isEmpty() || selected.size() > limit
                || selected.stream().anyMatch(n -> n < 1 || n > forms.size())) {
            player.m_5661_(Component.m_237113_("Choose " + limit + " or fewer valid form number(s)."), false);
            return;
        }
        // Both pending keys are cleared before the grant, so this listener handles the choice only
        // once.
        player.getPersistentData().m_128473_("AwaitingDragonFormChoices");
        player.getPersistentData().m_128473_("AwaitingDragonFormRace");
        List<String> granted = new ArrayList<>();
        player.getCapability(StatsCapability.INSTANCE).ifPresent(data -> {
            for (int number : selected) {
                DmzFormCatalog.Entry entry = forms.get(number - 1);
                // The entry's group, lowercased, is the skill key, and its unlock level, at least
                // 1, is the level granted.
                String skill = entry.group().toLowerCase(Locale.ROOT);
                int required = Math.max(1, entry.unlockLevel());
                int current = data.getSkills().getSkillLevel(skill);
                // Takes the higher of the current and required level, so an existing level is
                // never lowered: current 3 with unlock 2 stays at 3.
                data.getSkills().setSkillLevel(skill, Math.max(current, required));
                granted.add(entry.name());
            }
            NetworkHandler.sendToTrackingEntityAndSelf(new ProgressionSyncS2C(player), player);
        });
        player.m_5661_(Component.m_237113_("The dragon unlocked: " + String.join(", ", granted)), false);
    }

    /** Starts the chat-name flow for granting Namekian Dragon Ball creation power to an online player. */
    private static int beginNamekianGrant(ServerPlayer player) {
        // Any normalized race name containing "namek" qualifies, and a player without the
        // capability never does.
        boolean namek = player.getCapability(StatsCapability.INSTANCE)
                .map(data -> VillagerCharacterData.normalizeRace(data.getCharacter().getRaceName()).contains("namek"))
                .orElse(false);
        if (!namek) {
            player.m_5661_(Component.m_237113_("Only a Namekian may grant Namekian Dragon Ball creation power."), false);
            return 0;
        }
        // Sets a persistent flag for a chat-name step; no listener in this class reads it.
        player.getPersistentData().m_128379_("AwaitingNamekianPowerTarget", true);
        player.m_5661_(Component.m_237113_("Type the online player's exact name in chat to grant them Namekian Dragon Ball creation power."), false);
        return 1;
    }

    private static int revive(ServerPlayer wisher, String requestedName) {
        // Either afterlife level may be missing; only when both are missing is the wish refused
        // outright.
        ServerLevel heaven = wisher.f_8924_.m_129880_(NpcOtherworldDeathEvents.DMZPLUS_HEAVEN);
        ServerLevel otherworld = wisher.f_8924_.m_129880_(NpcOtherworldDeathEvents.OTHERWORLD);
        if (heaven == null && otherworld == null) {
            wisher.m_5661_(Component.m_237113_("No afterlife dimension is available."), false);
            return 0;
        }
        String wanted = requestedName.trim();
        // "Everyone", in any case and with surrounding spaces trimmed, switches to the mass
        // revival.
        if (wanted.equalsIgnoreCase("everyone")) {
            return reviveEveryone(wisher, heaven, otherworld);
        }
        LivingEntity target = null;
        // Heaven is searched before the otherworld, and the first match ends both loops, so a
        // duplicate name resolves to the earliest entity found.
        for (ServerLevel afterlife : new ServerLevel[]{heaven, otherworld}) {
            if (afterlife == null) continue;
            for (Entity entity : afterlife.m_8583_()) {
                // Only villagers and players can be revived; other mobs are excluded.
                boolean waitingNpc = entity instanceof Villager;
                boolean waitingPlayer = entity instanceof ServerPlayer;
                if (!(entity instanceof LivingEntity living) || !living.m_6084_() || (!waitingNpc && !waitingPlayer)) continue;
                if (matchesName(living, wanted)) {
                    target = living;
                    break;
                }
            }
            if (target != null) break;
        }
        if (target == null) {
            // Fall back to souls archived by NpcOtherworldDeathEvents.
            if (NpcOtherworldDeathEvents.hasArchivedSoul(wisher.f_8924_, wanted)) {
                if (!consume(wisher, "RagaReviveWish")) return 0;
                int revived = NpcOtherworldDeathEvents.reviveArchivedSouls(wisher.f_8924_, wanted);
                wisher.m_5661_(Component.m_237113_(revived > 0
                        ? wanted + " has returned where they died." : "That archived soul could not be restored."), false);
                return revived > 0 ? 1 : 0;
            }
            wisher.m_5661_(Component.m_237113_("Nobody alive named '" + wanted + "' is in the afterlife."), false);
            return 0;
        }
        // The return level is resolved before the token is spent, so the wish is not lost on that
        // path.
        ServerLevel returnLevel = returnLevel(wisher, target);
        if (returnLevel == null) {
            wisher.m_5661_(Component.m_237113_("The saved return world no longer exists."), false);
            return 0;
        }
        if (!consume(wisher, "RagaReviveWish")) return 0;
        // Return to the saved death point, or to the level's spawn when none is stored.
        boolean hasReturnPosition = target.getPersistentData().m_128441_("dmz_otherworld_return_x")
                && target.getPersistentData().m_128441_("dmz_otherworld_return_y")
                && target.getPersistentData().m_128441_("dmz_otherworld_return_z");
        // Without a saved position the target lands on the level spawn, centered on the block:
        // spawn (10, 64, -3) gives (10.5, 64.1, -2.5).
        BlockPos fallback = returnLevel.m_220360_();
        double returnX = hasReturnPosition ? target.getPersistentData().m_128459_("dmz_otherworld_return_x") : fallback.m_123341_() + 0.5;
        double returnY = hasReturnPosition ? target.getPersistentData().m_128459_("dmz_otherworld_return_y") : fallback.m_123342_() + 0.1;
        double returnZ = hasReturnPosition ? target.getPersistentData().m_128459_("dmz_otherworld_return_z") : fallback.m_123343_() + 0.5;
        // Missing rotation keys read as 0, facing the default direction.
        float returnYRot = target.getPersistentData().m_128457_("dmz_otherworld_return_y_rot");
        float returnXRot = target.getPersistentData().m_128457_("dmz_otherworld_return_x_rot");
        // Before moving, the target is healed to maximum health and has its fire and status
        // effects cleared.
        target.m_21153_(target.m_21233_());
        target.m_20095_();
        target.m_21219_();
        if (target instanceof ServerPlayer player) {
            revivePlayerState(player);
            player.m_8999_(returnLevel, returnX, returnY, returnZ, returnYRot, returnXRot);
            // Cleared after the teleport so the player cannot claim another afterlife revival from
            // the same death.
            player.getPersistentData().m_128379_("dmz_otherworld_revive_eligible", false);
            player.m_5661_(Component.m_237113_("Raga restored you from the afterlife."), false);
        } else {
            LivingEntity moved = NpcOtherworldDeathEvents.reviveNpc(target, returnLevel, returnX, returnY, returnZ, returnYRot, returnXRot);
            if (moved == null) {
                // Nobody was revived, so the wish is given back.
                wisher.getPersistentData().m_128379_("RagaReviveWish", true);
                wisher.m_5661_(Component.m_237113_("The revival could not cross dimensions."), false);
                return 0;
            }
        }
        wisher.m_5661_(Component.m_237113_(wanted + " has returned from the afterlife."), false);
        return 1;
    }

    /** Restores every villager/player still in the afterlife, plus all archived souls, in one consumed wish. */
    private static int reviveEveryone(ServerPlayer wisher, ServerLevel heaven, ServerLevel otherworld) {
        List<LivingEntity> waiting = new ArrayList<>();
        for (ServerLevel afterlife : new ServerLevel[]{heaven, otherworld}) {
            if (afterlife == null) continue;
            for (Entity entity : afterlife.m_8583_()) {
                if (!(entity instanceof LivingEntity living) || !living.m_6084_()) continue;
                // Preserve the same allow-list as named revival: NPCs and players only, never arbitrary mobs.
                if (living instanceof Villager || living instanceof ServerPlayer) waiting.add(living);
            }
        }
        // The token is spent only when there is something to revive, whether live entities or
        // archived souls.
        if (waiting.isEmpty() && NpcOtherworldDeathEvents.archivedSoulCount(wisher.f_8924_) == 0) {
            wisher.m_5661_(Component.m_237113_("Nobody alive is currently waiting in the afterlife."), false);
            return 0;
        }
        if (!consume(wisher, "RagaReviveWish")) return 0;
        int revived = 0;
        for (LivingEntity target : waiting) {
            ServerLevel returnLevel = returnLevel(wisher, target);
            // A target whose return level cannot be resolved is skipped without stopping the rest.
            if (returnLevel == null) continue;
            boolean hasReturnPosition = target.getPersistentData().m_128441_("dmz_otherworld_return_x")
                    && target.getPersistentData().m_128441_("dmz_otherworld_return_y")
                    && target.getPersistentData().m_128441_("dmz_otherworld_return_z");
            BlockPos fallback = returnLevel.m_220360_();
            double x = hasReturnPosition ? target.getPersistentData().m_128459_("dmz_otherworld_return_x") : fallback.m_123341_() + 0.5;
            double y = hasReturnPosition ? target.getPersistentData().m_128459_("dmz_otherworld_return_y") : fallback.m_123342_() + 0.1;
            double z = hasReturnPosition ? target.getPersistentData().m_128459_("dmz_otherworld_return_z") : fallback.m_123343_() + 0.5;
            float yRot = target.getPersistentData().m_128457_("dmz_otherworld_return_y_rot");
            float xRot = target.getPersistentData().m_128457_("dmz_otherworld_return_x_rot");
            target.m_21153_(target.m_21233_());
            target.m_20095_();
            target.m_21219_();
            if (target instanceof ServerPlayer player) {
                revivePlayerState(player);
                player.m_8999_(returnLevel, x, y, z, yRot, xRot);
                // These keys are already removed by revivePlayerState; removing them again has no
                // further effect.
                player.getPersistentData().m_128473_("dmz_otherworld_death");
                player.getPersistentData().m_128473_("dmz_otherworld_halo");
                player.getPersistentData().m_128379_("dmz_otherworld_revive_eligible", false);
                player.m_5661_(Component.m_237113_("The dragon restored everyone from the afterlife."), false);
                revived++;
            } else if (NpcOtherworldDeathEvents.reviveNpc(target, returnLevel, x, y, z, yRot, xRot) != null) {
                revived++;
            }
        }
        // Also revive every archived soul.
        revived += NpcOtherworldDeathEvents.reviveArchivedSouls(wisher.f_8924_, "everyone");
        wisher.m_5661_(Component.m_237113_("Everyone has been revived: " + revived + " player(s) and NPC(s) returned to the Overworld."), false);
        return revived > 0 ? 1 : 0;
    }

    /**
     * Clears the Revive cooldown, marks the player alive and syncs stats only when the capability
     * exists; the afterlife keys are removed in every case.
     */
    private static void revivePlayerState(ServerPlayer player) {
        player.getCapability(StatsCapability.INSTANCE).ifPresent(data -> {
            data.getCooldowns().removeCooldown("Revive"); data.getStatus().setAlive(true);
            player.m_21153_(player.m_21233_());
            NetworkHandler.sendToTrackingEntityAndSelf(new StatsSyncS2C(player), player);
        });
        player.getPersistentData().m_128473_("dmz_otherworld_death");
        player.getPersistentData().m_128473_("dmz_otherworld_halo");
        player.getPersistentData().m_128379_("dmz_otherworld_revive_eligible", false);
    }

    /**
     * A null or blank request never matches; otherwise the trimmed display name, then the custom
     * name if any, is compared ignoring case.
     */
    private static boolean matchesName(LivingEntity entity, String requested) {
        String wanted = requested == null ? "" : requested.trim();
        if (wanted.isEmpty()) return false;
        if (entity.m_7755_().getString().trim().equalsIgnoreCase(wanted)) return true;
        return entity.m_8077_() && entity.m_7770_() != null
                && entity.m_7770_().getString().trim().equalsIgnoreCase(wanted);
    }

    /**
     * Reads the saved dimension id; an unparseable id or a dimension that is not loaded falls back
     * to the overworld.
     */
    private static ServerLevel returnLevel(ServerPlayer wisher, LivingEntity target) {
        String saved = target.getPersistentData().m_128461_("dmz_otherworld_return_dimension");
        ResourceLocation id = ResourceLocation.m_135820_(saved);
        ServerLevel savedLevel = id == null ? null : wisher.f_8924_.m_129880_(
                ResourceKey.m_135785_(Registries.f_256858_, id));
        return savedLevel != null ? savedLevel : wisher.f_8924_.m_129783_();
    }

    private static int form(ServerPlayer wisher, String formId) {
        // The token is spent before the capability check, so a player without stats loses the wish
        // without a grant.
        if (!consume(wisher, "RagaFormWish")) return 0;
        wisher.getCapability(StatsCapability.INSTANCE).ifPresent(data -> {
            // The typed formId is used directly as the skill key and set to its maximum level, at
            // least 1.
            int max = Math.max(1, data.getSkills().getMaxSkillLevel(formId));
            data.getSkills().setSkillLevel(formId, max);
            NetworkHandler.sendToTrackingEntityAndSelf(new ProgressionSyncS2C(wisher), wisher);
        });
        wisher.m_5661_(Component.m_237113_("Raga unlocked form skill: " + formId), false);
        return 1;
    }

    /**
     * Tokens are one-shot: a missing key reads false and is refused, while a present one is
     * removed and accepted, so two calls in a row succeed only once.
     */
    private static boolean consume(ServerPlayer player, String key) {
        if (!player.getPersistentData().m_128471_(key)) {
            player.m_5661_(Component.m_237113_("Choose the matching Raga wish first."), false);
            return false;
        }
        player.getPersistentData().m_128473_(key);
        return true;
    }
}
