/*
 * Checks the dragon wishes on a TestHost server: the wish lists installed at startup and sent
 * again on a datapack sync, the revive wish that takes a villager's name or Everyone from chat,
 * and the form wish that takes numbered choices. Helpers read a CommandWish's first command
 * through reflection, pick villagers by their displayed name, fetch the otherworld level and read
 * a player's StatsData. Each test opens its own TestHost in try-with-resources and drives it with
 * commands, host.grant, chat and ticks. It then asserts on chat lines, packets, entities and skill
 * levels.
 */
package com.example.villagerreplacer;

import static com.example.villagerreplacer.TestHost.lastLine;
import static org.junit.jupiter.api.Assertions.*;

import com.dragonminez.common.DragonMineZ;
import com.dragonminez.common.network.S2C.ProgressionSyncS2C;
import com.dragonminez.common.network.S2C.SyncWishesS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.skills.Skill;
import com.dragonminez.common.wish.DragonWishRegistry;
import com.dragonminez.common.wish.Wish;
import com.dragonminez.common.wish.wishes.CommandWish;
import com.example.villagerreplacer.event.NpcOtherworldDeathEvents;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import org.junit.jupiter.api.Test;

class WishTest {
    /**
     * Reads the private commands array of the wish at index in the dragon's list and returns its
     * first entry with %player% filled in, e.g. wish("porunga", 0, "Bob") gives "dmzwish
     * beginrevive Bob". An unknown dragon throws a NullPointerException on get(index), and a wish
     * that is not a CommandWish makes the reflective get throw.
     */
    static String wish(String dragon, int index, String player) throws Exception {
        Field f = CommandWish.class.getDeclaredField("commands");
        f.setAccessible(true);
        Wish w = DragonWishRegistry.getServerWishes().get(dragon).get(index);
        return ((String[]) f.get(w))[0].replace("%player%", player);
    }

    static List<String> names(List<Wish> wishes) {
        return wishes.stream().map(Wish::getName).toList();
    }

    /**
     * Keeps only the SyncWishesS2C packets the player received; the first test counts these to
     * tell whether a sync sent a new one.
     */
    static List<SyncWishesS2C> syncs(ServerPlayer p) {
        return p.receivedPackets().stream().filter(SyncWishesS2C.class::isInstance).map(SyncWishesS2C.class::cast).toList();
    }

    /**
     * Only Villager entities match, and the string comparison is case-sensitive, so callers must
     * pass "Dende" as spawned even though chat revives accept "dende" and "DENDE".
     */
    static List<Entity> named(ServerLevel level, String name) {
        return level.entities().stream().filter(e -> e instanceof Villager && e.m_7755_().getString().equals(name)).toList();
    }

    static ServerLevel otherworld(TestHost host) {
        return host.server.m_129880_(NpcOtherworldDeathEvents.OTHERWORLD);
    }

    /**
     * Gives null when no StatsData capability is present on the player.
     */
    static StatsData stats(ServerPlayer p) {
        return p.getCapability(StatsCapability.INSTANCE).orElse(null);
    }

    @Test
    void builtinWishesInstalledOnStartAndSentOnSync() throws Exception {
        // The registry is seeded before the host starts, so the asserts below can see what startup
        // does to it: the revive wish is title-cased and moved first, "Unlock Form" is replaced by
        // "Choose a Form", and Wealth is kept.
        DragonWishRegistry.setServerWishes(Map.of("shenron", List.of(new CommandWish("Unlock Form", "", new String[]{"x"}),
                new CommandWish("Wealth", "", new String[]{"y"}), new CommandWish("revive one or everyone", "", new String[]{"z"}))));
        try (TestHost host = new TestHost("Alice", "Bob")) {
            Map<String, List<Wish>> wishes = DragonWishRegistry.getServerWishes();
            assertEquals(List.of("Revive One or Everyone", "Choose a Form", "Wealth"), names(wishes.get("shenron")));
            // Porunga had no list in the seed, so both built-in wishes are expected to be added
            // for it.
            assertEquals(List.of("Revive One or Everyone", "Choose a Form"), names(wishes.get("porunga")));
            assertEquals("dmzwish beginrevive Bob", wish("porunga", 0, "Bob"));
            // The last number is how many forms the player may pick; formWishByChatNumbers shows a
            // 2 allowing two picks and Porunga's wish allowing only one.
            assertEquals("dmzwish beginform Bob 1", wish("shenron", 1, "Bob"));
            // Startup alone is expected to have sent one wish sync, before any datapack sync.
            assertEquals(1, syncs(host.player(0)).size());
            // A null player in OnDatapackSyncEvent means a sync to all players, so every player
            // must receive one more SyncWishesS2C.
            MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(host.server.m_6846_(), null));
            wishes = DragonWishRegistry.getServerWishes();
            // Still three Shenron wishes after the sync, so the built-ins are not added a second
            // time.
            assertEquals(3, wishes.get("shenron").size());
            for (ServerPlayer p : host.players) {
                assertEquals(2, syncs(p).size());
                // The second packet must carry the registry's current map.
                assertEquals(wishes, syncs(p).get(1).wishes());
            }
        }
    }

    @Test
    void reviveNamedVillagerByChat() throws Exception {
        try (TestHost host = new TestHost("Alice")) {
            ServerPlayer alice = host.player(0);
            ServerLevel other = otherworld(host);
            // Dende is spawned at 5,64,5 and m_6074_ is called; after ten ticks exactly one Dende
            // is expected in the otherworld.
            host.villager("Dende", "farmer", new BlockPos(5, 64, 5)).m_6074_();
            host.tick(10);
            assertEquals(1, named(other, "Dende").size());
            // Without the wish, the revive command returns 0 and only replies with a refusal.
            assertEquals(0, host.command(alice, "dmzwish revive Dende"));
            assertEquals("Choose the matching Raga wish first.", lastLine(alice));
            // beginrevive run as the player's own command also returns 0, so "dende" stays
            // ordinary chat until host.grant opens the prompt.
            assertEquals(0, host.command(alice, "dmzwish beginrevive Alice"));
            host.server.chat(alice, "dende");
            assertEquals("<Alice> dende", lastLine(alice));
            assertEquals(1, host.grant(wish("shenron", 0, "Alice")));
            // A name that matches no one gets a reply and ends the chat prompt, so the next
            // "dende" is plain chat; the revive command still succeeds after it.
            host.server.chat(alice, "Nobody");
            assertEquals("Nobody alive named 'Nobody' is in the afterlife.", lastLine(alice));
            host.server.chat(alice, "dende");
            assertEquals("<Alice> dende", lastLine(alice));
            // Matching ignores case: "dende" finds the villager named Dende, and the reply echoes
            // the name as typed.
            assertEquals(1, host.command(alice, "dmzwish revive dende"));
            assertEquals("dende has returned from the afterlife.", lastLine(alice));
            assertTrue(named(other, "Dende").isEmpty());
            Entity back = named(host.overworld, "Dende").get(0);
            // 5.5 is the centre of block 5, where Dende was spawned.
            assertEquals(5.5, back.m_20185_());
            assertEquals(5.5, back.m_20189_());
            back.m_6074_();
            host.tick(10);
            assertEquals(1, named(other, "Dende").size());
            host.grant(wish("shenron", 0, "Alice"));
            // A chat line that revives someone is not broadcast, so "<Alice> DENDE" must never
            // reach Alice.
            host.server.chat(alice, "DENDE");
            assertEquals("DENDE has returned from the afterlife.", lastLine(alice));
            assertFalse(TestHost.received(alice, "<Alice> DENDE"));
            assertEquals(1, named(host.overworld, "Dende").size());
        }
    }

    @Test
    void reviveEveryoneBringsBackVillagersPlayersAndArchivedSouls() throws Exception {
        try (TestHost host = new TestHost("Alice", "Bob")) {
            ServerPlayer alice = host.player(0);
            ServerLevel other = otherworld(host);
            // With nobody in the afterlife, reviving Everyone returns 0.
            assertEquals(0, host.command(alice, "dmzwish revive Everyone"));
            assertEquals("Nobody alive is currently waiting in the afterlife.", lastLine(alice));
            host.villager("Kami", "cleric", new BlockPos(3, 64, 0)).m_6074_();
            host.villager("Nail", "farmer", new BlockPos(-4, 64, 2)).m_6074_();
            host.tick(10);
            // With AFTERLIFE_AGE at 5999, one more tick takes Nail out of the otherworld. The
            // later count of three and Nail's return at x -3.5 (centre of block -4) show it was
            // kept as an archived soul.
            named(other, "Nail").get(0).getPersistentData().m_128405_(NpcOtherworldDeathEvents.AFTERLIFE_AGE, 5999);
            host.tick(1);
            assertTrue(named(other, "Nail").isEmpty());
            ServerPlayer bob = host.player(1);
            // Bob stands at 7.5, 64, 7.5 before m_6074_ and the respawn, and is then moved into
            // the otherworld; the revive must bring him back to the overworld at x 7.5.
            bob.m_6034_(7.5, 64, 7.5);
            bob.m_6074_();
            bob = host.server.respawn(bob);
            bob.m_8999_(other, 0, 41, 19, 0, 0);
            // Master Frieza in the otherworld is neither a villager nor a player and must stay
            // where it is.
            Entity frieza = DragonMineZ.MASTER_FRIEZA.get().m_20615_(other);
            other.m_7967_(frieza);
            host.grant("dmzwish beginrevive Alice");
            host.server.chat(alice, "Everyone");
            // Three returned: Kami, the archived Nail and Bob.
            assertEquals("Everyone has been revived: 3 player(s) and NPC(s) returned to the Overworld.", lastLine(alice));
            assertEquals("The dragon restored everyone from the afterlife.", lastLine(bob));
            assertSame(host.overworld, bob.m_9236_());
            assertEquals(7.5, bob.m_20185_());
            assertEquals(1, named(host.overworld, "Kami").size());
            assertEquals(-3.5, named(host.overworld, "Nail").get(0).m_20185_());
            assertTrue(other.entities().contains(frieza));
            // The soul archive is expected to be empty once everyone has been revived.
            assertEquals(0, NpcOtherworldDeathEvents.archivedSoulCount(host.server));
        }
    }

    @Test
    void formWishByChatNumbers() throws Exception {
        try (TestHost host = new TestHost("Alice")) {
            ServerPlayer alice = host.player(0);
            StatsData stats = stats(alice);
            // Race "android" is expected to have no forms: the command path returns 0 and stores
            // no choice count, and host.grant fails with a message.
            stats.getCharacter().setRaceName("android");
            assertEquals(0, host.command(alice, "dmzwish beginform Alice 2"));
            assertEquals(0, alice.getPersistentData().m_128451_("AwaitingDragonFormChoices"));
            assertEquals(0, host.grant("dmzwish beginform Alice 2"));
            assertEquals("No forms were found for your current race.", lastLine(alice));
            // With race Saiyan and oozaru at level 4, the list shows four numbered forms, with
            // Great Ape last.
            stats.getCharacter().setRaceName("Saiyan");
            stats.getSkills().setSkillLevel("oozaru", 4);
            assertEquals(1, host.grant("dmzwish beginform Alice 2"));
            List<String> lines = alice.receivedLines();
            assertEquals(List.of("Choose one or two forms. Type their numbers separated by a comma, for example: 2, 7",
                    "1. Super Saiyan  |  2. Super Saiyan 2  |  3. Super Saiyan 3  |  4. Great Ape"), lines.subList(lines.size() - 2, lines.size()));
            // A word, three picks against a limit of 2, and 5 (outside 1 to 4) are each rejected
            // while the prompt stays open.
            host.server.chat(alice, "two");
            assertEquals("Use the displayed form numbers, such as 2 or 2, 7.", lastLine(alice));
            host.server.chat(alice, "1, 2, 3");
            assertEquals("Choose 2 or fewer valid form number(s).", lastLine(alice));
            host.server.chat(alice, "5");
            assertEquals("Choose 2 or fewer valid form number(s).", lastLine(alice));
            // Picking 3 and 4 sets superforms to 3, matching Super Saiyan 3, keeps oozaru at 4,
            // and sends a ProgressionSyncS2C.
            host.server.chat(alice, "3, 4");
            assertEquals("The dragon unlocked: Super Saiyan 3, Great Ape", lastLine(alice));
            assertEquals(3, stats.getSkills().getSkillLevel("superforms"));
            assertEquals(4, stats.getSkills().getSkillLevel("oozaru"));
            assertTrue(alice.receivedPackets().stream().anyMatch(ProgressionSyncS2C.class::isInstance));
            // After a successful choice the prompt is closed, so "1" is plain chat.
            host.server.chat(alice, "1");
            assertEquals("<Alice> 1", lastLine(alice));
            host.grant(wish("porunga", 1, "Alice"));
            assertTrue(TestHost.received(alice, "Choose one form by typing its number in chat."));
            // Porunga's form wish allows one pick, so two numbers are rejected.
            host.server.chat(alice, "1, 2");
            assertEquals("Choose 1 or fewer valid form number(s).", lastLine(alice));
        }
    }

    @Test
    void formCommandNeedsItsWishFlag() {
        try (TestHost host = new TestHost("Alice")) {
            ServerPlayer alice = host.player(0);
            StatsData.Skills skills = stats(alice).getSkills();
            // ultra_instinct starts at level 1 with a cap of 4; the form command is expected to
            // raise it to the cap.
            skills.getAllSkills().put("ultra_instinct", new Skill("ultra_instinct", 1, false, 4));
            assertEquals(0, host.command(alice, "dmzwish form ultra_instinct"));
            assertEquals("Choose the matching Raga wish first.", lastLine(alice));
            assertEquals(1, skills.getSkillLevel("ultra_instinct"));
            // The RagaFormWish flag covers one use: once ultra_instinct is done, it must be set
            // again before kaioken succeeds.
            alice.getPersistentData().m_128379_("RagaFormWish", true);
            assertEquals(1, host.command(alice, "dmzwish form ultra_instinct"));
            assertEquals("Raga unlocked form skill: ultra_instinct", lastLine(alice));
            assertEquals(4, skills.getSkillLevel("ultra_instinct"));
            assertEquals(0, host.command(alice, "dmzwish form kaioken"));
            alice.getPersistentData().m_128379_("RagaFormWish", true);
            assertEquals(1, host.command(alice, "dmzwish form kaioken"));
            // kaioken had no entry before, and after the command it reads level 1.
            assertEquals(1, skills.getSkillLevel("kaioken"));
        }
    }
}
