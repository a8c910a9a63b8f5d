/*
 * Drives the family and Ki Temperature Resistance features through TestHost by way of chat
 * commands, a ProduceVillagerPacket sent over NetworkHandler, and server ticks. It then checks the
 * last chat line, any spawned villagers, stored villager data and the player's StatsData. The
 * static helpers read the StatsData capability, move players near to or far from others, list the
 * overworld's villagers and place a Master Frieza beside a player. Each test opens its own
 * TestHost in try-with-resources, so the server and client stop afterwards. The skill-config test
 * edits the shared ConfigManager skills config before its host starts.
 */
package com.example.villagerreplacer;

import static com.example.villagerreplacer.TestHost.lastLine;
import static com.example.villagerreplacer.event.KiTemperatureResistanceEvents.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dragonminez.common.DragonMineZ;
import com.dragonminez.common.config.*;
import com.dragonminez.common.init.entities.AllMastersEntity.MasterFrieza;
import com.dragonminez.common.network.S2C.StatsSyncS2C;
import com.dragonminez.common.stats.*;
import com.dragonminez.common.stats.character.Character;
import com.dragonminez.common.stats.skills.Skill;
import com.example.villagerreplacer.data.*;
import com.example.villagerreplacer.network.*;
import java.util.*;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.Test;

class FamilyAndKiTest {
    static StatsData stats(ServerPlayer p) {
        // Throws NoSuchElementException if the player has no StatsData capability, so every test
        // depends on the mod attaching it when a player joins.
        return p.getCapability(StatsCapability.INSTANCE).resolve().orElseThrow();
    }

    static Character character(ServerPlayer p) {
        return stats(p).getCharacter();
    }

    static void move(ServerPlayer p, double dx) {
        // Offsets the coordinate that the family tests compare between players. An offset of 5
        // keeps parents close enough and 20 is refused as too far; -10 then 10 move Alice away
        // from the wife and back.
        p.m_6034_(p.m_20185_() + dx, p.m_20186_(), p.m_20189_());
    }

    static List<Villager> villagers(TestHost host) {
        // Only overworld entities are searched, so a villager spawned in another level would not
        // appear here.
        return host.overworld.entities().stream().filter(e -> e instanceof Villager).map(e -> (Villager) e).toList();
    }

    static MasterFrieza frieza(TestHost host, ServerPlayer near, double dx) {
        // The Frieza is offset by dx on the same coordinate that move changes. In these tests 3
        // and 4 are accepted for training and 20 is not.
        MasterFrieza f = DragonMineZ.MASTER_FRIEZA.get().m_20615_(host.overworld);
        f.m_6034_(near.m_20185_() + dx, near.m_20186_(), near.m_20189_());
        host.overworld.m_7967_(f);
        return f;
    }

    @Test
    void familyProposalAcceptedSpawnsChildAtMother() {
        try (TestHost host = new TestHost("Alice", "Bob")) {
            ServerPlayer alice = host.player(0), bob = host.player(1);
            // Bob becomes the female partner, which makes Bob the mother and the spawn point that
            // is checked below.
            character(bob).setGender("Female");
            character(bob).setRaceName("Saiyan");
            move(bob, 5);
            // In these tests a command result of 1 means success and 0 means refusal.
            assertEquals(1, host.command(alice, "dmzfamily propose Bob"));
            assertTrue(TestHost.received(bob, "Use /dmzfamily accept Alice"));
            assertEquals(1, host.command(bob, "dmzfamily accept Alice"));
            // get(0) relies on the accept having spawned the only villager, and the final size
            // check confirms there is one.
            Villager child = villagers(host).get(0);
            assertTrue(child.m_6162_());
            // move put Bob 5 away from Alice on this coordinate, so equality here places the child
            // at the mother rather than at the proposer.
            assertEquals(bob.m_20185_(), child.m_20185_());
            // Bob's race was set as "Saiyan" but the child's comes back lower-cased.
            assertEquals("saiyan", VillagerCharacterData.get(child).getRaceName());
            assertEquals("Your family welcomed a child.", lastLine(alice));
            // A second proposal accepted straight away hits the family cooldown and spawns
            // nothing.
            host.command(alice, "dmzfamily propose Bob");
            assertEquals(0, host.command(bob, "dmzfamily accept Alice"));
            assertEquals("Your family must wait before having another child.", lastLine(bob));
            // Both players go through respawn, yet the refusal still follows, so the cooldown
            // outlives the old player objects and the villager count stays at 1.
            alice.m_6074_();
            bob.m_6074_();
            alice = host.server.respawn(alice);
            bob = host.server.respawn(bob);
            host.command(alice, "dmzfamily propose Bob");
            assertEquals(0, host.command(bob, "dmzfamily accept Alice"));
            assertEquals("Your family must wait before having another child.", lastLine(bob));
            assertEquals(1, villagers(host).size());
        }
    }

    @Test
    void familyRefusals() {
        try (TestHost host = new TestHost("Alice", "Bob", "Carol")) {
            ServerPlayer alice = host.player(0), bob = host.player(1), carol = host.player(2);
            // A player proposing to themselves is refused outright.
            assertEquals(0, host.command(alice, "dmzfamily propose Alice"));
            host.command(carol, "dmzfamily propose Bob");
            // Only Carol has a pending proposal to Bob, so accepting Alice finds nothing to
            // accept.
            assertEquals(0, host.command(bob, "dmzfamily accept Alice"));
            assertEquals("There is no matching family proposal.", lastLine(bob));
            // Bob and Carol still have their join defaults, and those fail the pair check.
            assertEquals(0, host.command(bob, "dmzfamily accept Carol"));
            assertEquals("A compatible male and female pair is required.", lastLine(bob));
            // The failed accept used up Carol's proposal, so the retry finds nothing.
            assertEquals(0, host.command(bob, "dmzfamily accept Carol"));
            assertEquals("There is no matching family proposal.", lastLine(bob));
            character(bob).setGender("female");
            // Female but Namekian still fails the same check, so race matters as well as gender.
            character(bob).setRaceName("Namekian");
            host.command(alice, "dmzfamily propose Bob");
            assertEquals(0, host.command(bob, "dmzfamily accept Alice"));
            assertEquals("A compatible male and female pair is required.", lastLine(bob));
            character(bob).setRaceName("human");
            // A compatible human pair 20 apart is refused for distance, and the empty list
            // afterwards shows that none of the refusals spawned a villager.
            move(bob, 20);
            host.command(alice, "dmzfamily propose Bob");
            assertEquals(0, host.command(bob, "dmzfamily accept Alice"));
            assertEquals("Both parents must be nearby.", lastLine(bob));
            assertTrue(villagers(host).isEmpty());
        }
    }

    @Test
    void kiTrainingNearMasterFriezaSpendsTp() {
        try (TestHost host = new TestHost("Alice")) {
            var alice = host.player(0);
            // At 50,000 TP per level, which is the cost the skill-config test expects, 120,000 TP
            // buys only two of the three requested levels. 120,000 - 2 × 50,000 leaves the 20,000
            // asserted below.
            stats(alice).getResources().setTrainingPoints(120_000);
            frieza(host, alice, 4);
            assertEquals(1, host.command(alice, "kitemperature train 3"));
            assertEquals("Trained Ki Temperature Resistance to level 2/20. Protection: 10%.", lastLine(alice));
            assertEquals(20_000, stats(alice).getResources().getTrainingPoints());
            assertEquals(2, level(alice));
            assertTrue(active(alice));
            // 20,000 TP is below one level's cost, so the plain train command is refused.
            host.command(alice, "kitemperature train");
            assertEquals("Not enough TP for the next level.", lastLine(alice));
            // The key toggle switches the resistance off, and training again with exactly 50,000
            // TP switches it back on.
            toggleFromKey(alice);
            assertFalse(active(alice));
            stats(alice).getResources().setTrainingPoints(50_000);
            host.command(alice, "kitemperature train");
            assertTrue(active(alice));
        }
    }

    @Test
    void kiTrainingRefusals() {
        try (TestHost host = new TestHost("Alice")) {
            var alice = host.player(0);
            stats(alice).getResources().setTrainingPoints(1_000_000);
            // With no Master Frieza in the level, training is refused.
            assertEquals(0, host.command(alice, "kitemperature train"));
            // Neither the Frieza 20 away nor the one at 2 after m_21153_(0) counts as a teacher.
            frieza(host, alice, 20);
            frieza(host, alice, 2).m_21153_(0);
            assertEquals(0, host.command(alice, "kitemperature train"));
            assertTrue(lastLine(alice).startsWith("Only Master Frieza can teach"));
            // Toggling at level 0 is refused and leaves the resistance off.
            toggleFromKey(alice);
            assertTrue(lastLine(alice).startsWith("Learn at least one level"));
            assertFalse(active(alice));
            frieza(host, alice, 3);
            // Level 20 is the cap shown by the status command, so training is refused as mastered.
            stats(alice).getSkills().getSkill(SKILL_ID).setLevel(20);
            host.command(alice, "kitemperature train");
            assertEquals("Ki Temperature Resistance is already mastered.", lastLine(alice));
            // None of the refusals spent any TP.
            assertEquals(1_000_000, stats(alice).getResources().getTrainingPoints());
        }
    }

    @Test
    void playerTicksPatchSkillConfigAndKeepEntry() {
        // The shared skills config is damaged before the server starts: the skill gets a single
        // cost and Frieza gets an empty offering list.
        SkillsConfig config = ConfigManager.getSkillsConfig();
        config.getSkills().put(SKILL_ID, new SkillsConfig.SkillCosts(List.of(1)));
        config.getSkillOfferings().put("frieza", List.of());
        try (TestHost host = new TestHost("Alice")) {
            var alice = host.player(0);
            // A stored skill entry with out-of-range numbers lets the test watch the ticks correct
            // it.
            stats(alice).getSkills().getAllSkills().put(SKILL_ID, new Skill("x", 25, true, 30));
            // Within 40 ticks the config is rewritten to 20 costs of 50,000 and the skill is
            // offered by Frieza again. The player's skill is also clamped to level 20 of 20, and a
            // stats sync packet is sent.
            host.tick(40);
            assertEquals(Collections.nCopies(20, 50_000), config.getSkills().get(SKILL_ID).getCosts());
            assertEquals(List.of(SKILL_ID), config.getSkillOfferings().get("frieza"));
            Skill skill = stats(alice).getSkills().getSkill(SKILL_ID);
            assertEquals(20, skill.getMaxLevel());
            assertEquals(20, skill.getLevel());
            assertTrue(alice.receivedPackets().contains(new StatsSyncS2C(alice)));
            // With the entry removed entirely, the next ticks add it back at level 0.
            stats(alice).getSkills().getAllSkills().remove(SKILL_ID);
            host.tick(40);
            assertEquals(0, stats(alice).getSkills().getSkill(SKILL_ID).getLevel());
        }
    }

    @Test
    void produceVillagerWithMarriedVillager() {
        try (TestHost host = new TestHost("Alice")) {
            var alice = host.player(0);
            // The wife stands near Alice and is given human female character data, which is the
            // NPC side the packet accepts.
            Villager wife = host.villager("Mai", "none", alice.m_20183_().m_7918_(3, 0, 0));
            VillagerCharacterData.save(wife, VillagerCharacterData.createForRace("human", "female"));
            // The packet goes through the client channel to the server.
            Runnable send = () -> NetworkHandler.CHANNEL.sendToServer(new ProduceVillagerPacket(wife.m_19879_()));
            Character ch = character(alice);
            send.run();
            assertEquals("You must be married before starting a family.", lastLine(alice));
            // Marrying the wife to Alice clears the first refusal, and each later step fixes one
            // field so the next refusal shows.
            NpcRelationshipData.status(wife, alice.m_20148_(), NpcRelationshipData.Status.MARRIED);
            ch.setRaceName("namekian");
            send.run();
            assertEquals("These races cannot have a biological child together.", lastLine(alice));
            ch.setRaceName("human");
            ch.setGender("female");
            send.run();
            assertEquals("This family option requires a male player and female NPC.", lastLine(alice));
            ch.setGender("male");
            // Out of range, the packet starts nothing: no message is checked, but canStart still
            // holds.
            move(alice, -10);
            send.run();
            assertTrue(VillagerPregnancyData.canStart(wife));
            move(alice, 10);
            send.run();
            assertEquals("You and Mai are starting a family.", lastLine(alice));
            // Success stores Alice under the FATHER key in the wife's persistent data and stops a
            // second start.
            assertEquals(alice.m_20148_(), wife.getPersistentData().m_128342_(VillagerPregnancyData.FATHER));
            assertFalse(VillagerPregnancyData.canStart(wife));
        }
    }
}
