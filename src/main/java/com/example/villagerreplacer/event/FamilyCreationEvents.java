/*
 * Lets two online players agree to have a villager child through the /dmzfamily command. propose
 * stores the proposer's UUID on the target, and accept checks that UUID, proximity, a shared
 * cooldown and a male and female pair of fertile races before spawning the child beside the
 * mother. The child's race comes from VillagerCharacterData.childRace, and both players' UUIDs are
 * written into its persistent data. The cooldown lives in each player's persistent data and is
 * carried across respawns by keepCooldown.
 */
package com.example.villagerreplacer.event;

import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Locale;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FamilyCreationEvents {
    private static final String PROPOSAL = "dmz_family_proposal_from";
    private static final String COOLDOWN = "dmz_family_next_child";

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("dmzfamily")
                .then(Commands.m_82127_("propose")
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .executes(c -> propose(c.getSource().m_81375_(), StringArgumentType.getString(c,
                                        "player")))))
                .then(Commands.m_82127_("accept")
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .executes(c -> accept(c.getSource().m_81375_(), StringArgumentType.getString(c,
                                        "player"))))));
    }

    /**
     * Each target holds at most one proposal, so a new one overwrites the earlier proposer's UUID.
     * Proposing to oneself or to a name not found returns 0.
     */
    private static int propose(ServerPlayer from, String name) {
        ServerPlayer to = from.f_8924_.m_6846_().m_11255_(name);
        if (to == null || to == from) {
            msg(from, "That player is not available.");
            return 0;
        }
        to.getPersistentData().m_128362_(PROPOSAL, from.m_20148_());
        msg(to, from.m_7755_().getString() + " wants to start a family with you. Use /dmzfamily accept "
                + from.m_7755_().getString());
        msg(from, "Family proposal sent to " + to.m_7755_().getString() + ".");
        return 1;
    }

    private static int accept(ServerPlayer accepting, String name) {
        ServerPlayer other = accepting.f_8924_.m_6846_().m_11255_(name);
        if (other == null || !accepting.getPersistentData().m_128403_(PROPOSAL) || !accepting.getPersistentData()
                .m_128342_(PROPOSAL).equals(other.m_20148_())) {
            msg(accepting, "There is no matching family proposal.");
            return 0;
        }
        // The proposal is removed before the distance, cooldown and pairing checks, so any later
        // rejection means a fresh proposal is needed.
        accepting.getPersistentData().m_128473_(PROPOSAL);
        if (accepting.m_9236_() != other.m_9236_() || accepting.m_20280_(other) > 256) {
            msg(accepting, "Both parents must be nearby.");
            return 0;
        }
        // A missing cooldown key reads as 0, so players who never had a child pass; either
        // parent's cooldown blocks the pair.
        if (System.currentTimeMillis() < accepting.getPersistentData().m_128454_(COOLDOWN) || System
                .currentTimeMillis() < other.getPersistentData().m_128454_(COOLDOWN)) {
            msg(accepting, "Your family must wait before having another child.");
            return 0;
        }
        Identity a = identity(accepting), b = identity(other);
        // identity reduces gender to female or male, so unequal genders mean one of each. Example:
        // a female accepting human and a male saiyan pass when both races are fertile, and the
        // accepting player becomes the mother.
        if (a.gender.equals(b.gender) || !compatible(a.race, b.race)) {
            msg(accepting, "A compatible male and female pair is required.");
            return 0;
        }
        ServerPlayer mother = a.gender.equals("female") ? accepting : other;
        String childRace = VillagerCharacterData.childRace(a.race, b.race);
        // A blank result falls back to the accepting player's race.
        if (childRace.isBlank()) childRace = a.race;
        Villager child = EntityType.f_20492_.m_20615_(mother.m_284548_());
        if (child == null) return 0;
        child.m_7678_(mother.m_20185_(), mother.m_20186_(), mother.m_20189_(), mother.m_146908_(), 0);
        child.m_6863_(true);
        child.m_6518_(mother.m_284548_(), mother.m_284548_().m_6436_(child.m_20183_()), MobSpawnType.BREEDING, null,
                null);
        // The child's gender is a coin flip from the child's own random source.
        VillagerCharacterData.save(child, VillagerCharacterData.createForRace(childRace, child.m_217043_()
                .m_188499_() ? "male" : "female"));
        child.getPersistentData().m_128362_("dmz_player_parent_one", accepting.m_20148_());
        child.getPersistentData().m_128362_("dmz_player_parent_two", other.m_20148_());
        mother.m_284548_().m_7967_(child);
        // 86,400,000 ms is 24 hours, and both parents get the same next allowed time.
        long next = System.currentTimeMillis() + 86_400_000L;
        accepting.getPersistentData().m_128356_(COOLDOWN, next);
        other.getPersistentData().m_128356_(COOLDOWN, next);
        msg(accepting, "Your family welcomed a child.");
        msg(other, "Your family welcomed a child.");
        return 1;
    }

    @SubscribeEvent
    public static void keepCooldown(PlayerEvent.Clone event) {
        // Persistent data does not carry over to the respawned player on its own, so the next
        // allowed child time is copied across.
        CompoundTag old = event.getOriginal().getPersistentData();
        if (old.m_128441_(COOLDOWN))
            event.getEntity().getPersistentData().m_128356_(COOLDOWN, old.m_128454_(COOLDOWN));
    }

    /**
     * Both normalized races must pass fertile; a blank race fails.
     */
    public static boolean compatible(String first, String second) {
        String a = norm(first), b = norm(second);
        return fertile(a) && fertile(b)
                && (!a.equals("saiyan") && !b.equals("saiyan") || a.equals("saiyan") || b.equals("saiyan"));
    }

    /**
     * These are substring checks, so any race name containing namek, frost, bioandroid,
     * bio_android or majin is infertile. Example: a name normalized to frost_demon fails.
     */
    private static boolean fertile(String r) {
        return !r.isBlank() && !r.contains("namek") && !r.contains("frost") && !r.contains("bioandroid")
                && !r.contains("bio_android") && !r.contains("majin");
    }

    private static String norm(String s) {
        return VillagerCharacterData.normalizeRace(s).toLowerCase(Locale.ROOT);
    }

    /**
     * Players without the stats capability count as a male human, and any gender other than
     * female, with case ignored, becomes male.
     */
    private static Identity identity(ServerPlayer p) {
        return p.getCapability(StatsCapability.INSTANCE).map(
                given -> new Identity(norm(given.getCharacter().getRaceName()), "female".equalsIgnoreCase(
                        given.getCharacter().getGender()) ? "female" : "male")).orElse(new Identity(
                "human", "male"));
    }

    private static void msg(ServerPlayer p, String text) {
        p.m_5661_(Component.m_237113_(text), false);
    }

    private FamilyCreationEvents() {
    }

    private record Identity(String race, String gender) {
    }
}
