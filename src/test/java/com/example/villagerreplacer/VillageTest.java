/*
 * Covers tick-driven villager behaviour: friendship and chat between nearby villagers, cleric
 * healing, librarian and mason village growth, workshop chests filled from recipes, and mason
 * repair of village blocks. Each test builds a TestHost, places villagers by profession and
 * advances time with tickUntil, TestHost.tick or await. It then checks chat lines, blocks,
 * containers and the dmz_current_task and dmz_village_iq tags in persistent data. The chat tests
 * rewrite npc_ai_chat.json, which is shared across the JVM, so the scripted test restores AI chat
 * in finally.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.data.NpcFriendshipData;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.HostRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class VillageTest {
    /**
     * The loop stops after 30,000 single ticks, so a condition that never holds fails the assert
     * instead of looping forever.
     */
    static void tickUntil(TestHost h, BooleanSupplier done) {
        for (int i = 0; i < 30_000 && !done.getAsBoolean(); i++) h.tick(1);
        assertTrue(done.getAsBoolean());
    }

    static void aiEnabled(boolean on) {
        // Rewrites the file TestHost wrote at startup with "enabled" added, and the config classes
        // reload the changed file.
        TestHost.config("npc_ai_chat.json", "{\"configVersion\":5,\"enabled\":" + on + ",\"provider\":\"ollama\",\"autoStartOllama\":false,"
                + "\"endpoint\":\"http://127.0.0.1:" + TestHost.CHAT_MODEL.port() + "/api/chat\"}");
    }

    /**
     * Villager speech arrives as "Name: text", so lines without ": " are dropped.
     */
    static List<String> talk(ServerPlayer p) {
        return p.receivedLines().stream().filter(l -> l.contains(": ")).toList();
    }

    /**
     * Adds up the friendship points across every friend the villager records.
     */
    static int points(Villager from) {
        return NpcFriendshipData.all(from).stream().mapToInt(NpcFriendshipData.Friend::points).sum();
    }

    static Block block(TestHost h, int x, int y, int z) {
        return h.overworld.m_8055_(new BlockPos(x, y, z)).m_60734_();
    }

    static String task(Villager v) {
        return v.getPersistentData().m_128461_("dmz_current_task");
    }

    static int iq(Villager v) {
        return v.getPersistentData().m_128451_("dmz_village_iq");
    }

    @Test
    void ambientTalkByAi() {
        try (TestHost h = new TestHost("Alice")) {
            // Two villagers 2 apart become friends, and each has 5 points once the first
            // friendship lands.
            Villager a = h.villager("Anna", "none", new BlockPos(2, 64, 0)), b = h.villager("Ben", "none", new BlockPos(4, 64, 0));
            tickUntil(h, () -> points(a) > 0);
            assertEquals(5, points(a));
            assertEquals(5, points(b));
            // Replies come from another thread, so await keeps ticking until four speech lines
            // have arrived.
            h.await(() -> talk(h.player(0)).size() >= 4);
            // The villager whose m_20148_ compares lower speaks first. The first two lines are the
            // prompt's own text as the chat server returns it, and the profession "none" appears
            // as Civilian.
            String f = a.m_20148_().compareTo(b.m_20148_()) < 0 ? "Anna" : "Ben", s = f.equals("Anna") ? "Ben" : "Anna";
            List<String> lines = talk(h.player(0));
            assertEquals(f + ": Write exactly four very short lines for two nearby villagers talking casually.", lines.get(0));
            assertEquals(s + ": " + f + " is a Civilian; " + s + " is a Civilian.", lines.get(1));
            assertTrue(lines.get(2).startsWith(f + ": "));
        }
    }

    @Test
    void scriptedTalkWithoutAiReachesOnlyNearPlayers() {
        aiEnabled(false);
        try (TestHost h = new TestHost("Alice", "Bob")) {
            // Bob stands at 40.5, out of hearing range, and must receive no speech.
            h.player(1).m_6034_(40.5, 64, 0.5);
            Villager a = h.villager("Anna", "none", new BlockPos(2, 64, 0)), b = h.villager("Ben", "none", new BlockPos(4, 64, 0));
            tickUntil(h, () -> points(a) > 0);
            h.await(() -> talk(h.player(0)).size() >= 4);
            String f = a.m_20148_().compareTo(b.m_20148_()) < 0 ? "Anna" : "Ben", s = f.equals("Anna") ? "Ben" : "Anna";
            List<String> lines = talk(h.player(0));
            assertTrue(lines.get(0).startsWith(f + ": ") && lines.get(1).startsWith(s + ": "), lines.toString());
            // With AI off the lines are scripted, so no prompt text such as "Write exactly"
            // appears.
            assertTrue(lines.stream().noneMatch(l -> l.contains("Write exactly")));
            assertTrue(talk(h.player(1)).isEmpty());
        } finally {
            // Turns AI chat back on for later tests in the same JVM.
            aiEnabled(true);
        }
    }

    @Test
    void clericHealsThenWaits() {
        try (TestHost h = new TestHost("Alice")) {
            h.villager("Cleo", "cleric", new BlockPos(2, 64, 0));
            Villager pat = h.villager("Pat", "none", new BlockPos(3, 64, 0));
            // Pat reads 10 and is at 14 after 25 ticks, which is one heal of 4. It is still 14
            // after 40 more ticks, showing a wait, and reaches 18 after another 60.
            pat.m_21153_(10);
            h.tick(25);
            assertEquals(14F, pat.m_21223_());
            h.tick(40);
            assertEquals(14F, pat.m_21223_());
            h.tick(60);
            assertEquals(18F, pat.m_21223_());
        }
    }

    @Test
    void clericWalksToFarPatientAndSkipsLightlyHurt() {
        try (TestHost h = new TestHost("Alice")) {
            Villager cleo = h.villager("Cleo", "cleric", new BlockPos(10, 64, 0));
            Villager pat = h.villager("Pat", "none", new BlockPos(11, 64, 0));
            // Pat at 15 is only lightly hurt and is skipped. Alice at 10 becomes the target, and
            // nothing is healed within the 25 ticks.
            pat.m_21153_(15);
            h.player(0).m_21153_(10);
            h.tick(25);
            assertEquals(10F, h.player(0).m_21223_());
            assertEquals(15F, pat.m_21223_());
            assertSame(h.player(0), cleo.m_21573_().targetEntity());
            assertEquals("Going to heal Alice", task(cleo));
        }
    }

    @Test
    void librariansPlanAndMasonsBuild() {
        try (TestHost h = new TestHost("Alice")) {
            // m_8615_(2000) provides the condition that the next test shows growth waiting for.
            h.overworld.m_8615_(2000);
            Villager lia = h.villager("Lia", "librarian", new BlockPos(0, 64, 0)), max = h.villager("Max", "mason", new BlockPos(2, 64, 0));
            lia.getPersistentData().m_128405_("dmz_village_iq", 150);
            max.getPersistentData().m_128405_("dmz_village_iq", 150);
            // With both villagers at 150 IQ, one tick builds an oak log at 43,64,0 and drops each
            // villager's IQ to 51, which is 99 less.
            h.tick(1);
            assertSame(Blocks.OAK_LOG, block(h, 43, 64, 0));
            assertEquals(51, iq(lia));
            assertEquals(51, iq(max));
            assertEquals("Expanded the village using librarian plans", task(max));
        }
    }

    @Test
    void growthWaitsForWorkHoursIqAndClearSite() {
        try (TestHost h = new TestHost("Alice")) {
            Villager lia = h.villager("Lia", "librarian", new BlockPos(0, 64, 0)), max = h.villager("Max", "mason", new BlockPos(2, 64, 0));
            // At 99 IQ nothing is built, and IQ is unchanged after the first tick.
            lia.getPersistentData().m_128405_("dmz_village_iq", 99);
            max.getPersistentData().m_128405_("dmz_village_iq", 99);
            h.tick(1);
            assertEquals(99, iq(lia));
            assertSame(Blocks.f_50016_, block(h, 43, 64, 0));
            h.overworld.m_8615_(2000);
            // A stone block in the site holds back growth even after IQ reaches 100 within 200
            // ticks.
            BlockPos stone = new BlockPos(45, 66, 2);
            h.overworld.m_46597_(stone, Blocks.STONE.m_49966_());
            h.tick(200);
            assertEquals(100, iq(lia));
            assertSame(Blocks.f_50016_, block(h, 43, 64, 0));
            // After the stone is cleared growth still waits: nothing is built after 1000 ticks and
            // the log appears only after 200 more.
            h.overworld.m_7471_(stone, false);
            h.tick(1000);
            assertSame(Blocks.f_50016_, block(h, 43, 64, 0));
            h.tick(200);
            assertSame(Blocks.OAK_LOG, block(h, 43, 64, 0));
        }
    }

    @Test
    void masonsBuildInTheirOwnDimension() {
        try (TestHost h = new TestHost("Alice")) {
            // The pair spawns in dragonminez:otherworld, where the log appears at 42,64,0 while
            // the same overworld spot stays untouched.
            ServerLevel other = h.server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("dragonminez", "otherworld")));
            other.m_8615_(2000);
            for (String job : List.of("librarian", "mason")) {
                Villager v = EntityType.f_20492_.m_20615_(other);
                v.setProfessionName(job);
                v.m_6034_(0.5, 64, 0.5);
                v.getPersistentData().m_128405_("dmz_village_iq", 150);
                other.m_7967_(v);
            }
            h.tick(1);
            assertSame(Blocks.f_50016_, block(h, 42, 64, 0));
            assertSame(Blocks.OAK_LOG, other.m_8055_(new BlockPos(42, 64, 0)).m_60734_());
        }
    }

    static void recipes(TestHost h, RecipeType<?> type, int count) {
        // Registers one recipe per item, each yielding count of that item. The id number is the
        // recipe count read before each add, so ids never repeat.
        for (Item item : ForgeRegistries.ITEMS.getValues())
            h.overworld.addRecipe(new HostRecipe(new ResourceLocation("t", "r" + h.overworld.m_7465_().m_44051_().size()), type, new ItemStack(item, count)));
    }

    static List<ItemStack> stacks(Container c) {
        // Returns only the non-empty slots of the container.
        return java.util.stream.IntStream.range(0, c.m_6643_()).mapToObj(c::m_8020_).filter(s -> !s.m_41619_()).toList();
    }

    @Test
    void masonFillsNewWorkshopChest() {
        try (TestHost h = new TestHost("Alice")) {
            // With every crafting result at 4, the chest contents show exactly one crafted output.
            recipes(h, RecipeType.CRAFTING, 4);
            Villager mo = h.villager("Mo", "mason", new BlockPos(5, 64, 5));
            h.tick(200);
            // Within 200 ticks a container appears at 4,64,4 beside the mason, holding that one
            // stack.
            List<ItemStack> got = stacks((Container) h.overworld.m_7702_(new BlockPos(4, 64, 4)));
            assertEquals(1, got.size());
            assertEquals(4, got.get(0).m_41613_());
            assertEquals("Supplying masonry materials", task(mo));
        }
    }

    @Test
    void smithsUseFurnaceRecipesAndNeedAChest() {
        try (TestHost h = new TestHost("Alice")) {
            recipes(h, RecipeType.CRAFTING, 3);
            recipes(h, RecipeType.f_44108_, 2);
            // Crafting yields 3 and the f_44108_ recipes yield 2. The toolsmith has no chest, and
            // unlike the mason's, its neighbouring spot at 29,64,29 stays unchanged.
            h.villager("Tom", "toolsmith", new BlockPos(30, 64, 30));
            h.villager("Ari", "armorer", new BlockPos(-30, 64, -30));
            BlockPos chest = new BlockPos(-30, 64, -32);
            h.overworld.m_46597_(chest, Blocks.f_50087_.m_49966_());
            h.tick(200);
            assertSame(Blocks.f_50016_, block(h, 29, 64, 29));
            ItemStack got = stacks((Container) h.overworld.m_7702_(chest)).get(0);
            boolean anyRecipe = got.m_150930_(Items.f_42590_) || got.m_150930_(Items.f_42027_);
            // Only the two checked items come out in 3s; any other item came from a recipe
            // yielding 2.
            assertEquals(anyRecipe ? 3 : 2, got.m_41613_());
        }
    }

    @Test
    void masonRepairsBrokenAndBlownUpVillageBlocks() {
        try (TestHost h = new TestHost("Alice")) {
            h.overworld.addVillageBox(new BlockPos(-10, 60, -10), new BlockPos(10, 70, 10));
            Villager mo = h.villager("Mo", "mason", new BlockPos(2, 64, 2));
            // Mo carries two f_41993_ items, enough for the bricks, while the stone bricks later
            // need a chest as their source.
            mo.m_35311_().m_6836_(0, new ItemStack(Items.f_41993_, 2));
            BlockPos a = new BlockPos(3, 64, 1), b = new BlockPos(1, 64, 3), chest = new BlockPos(-2, 64, -2);
            h.overworld.m_46597_(a, Blocks.BRICKS.m_49966_());
            h.overworld.m_46597_(b, Blocks.STONE_BRICKS.m_49966_());
            // A block set by the world still counts as village damage when a player breaks it,
            // unlike the player-placed block in the next test.
            h.player(0).breakBlock(a);
            h.overworld.explode(List.of(b));
            // The brick repair lands between tick 90 and tick 130 and uses up one carried item.
            h.tick(90);
            assertSame(Blocks.f_50016_, block(h, 3, 64, 1));
            h.tick(40);
            assertSame(Blocks.BRICKS, block(h, 3, 64, 1));
            assertEquals(1, mo.m_35311_().m_8020_(0).m_41613_());
            assertSame(Blocks.f_50016_, block(h, 1, 64, 3));
            // The chest holding one f_42333_ lets Mo fix the exploded block within 20 ticks, which
            // leaves the chest empty.
            h.overworld.m_46597_(chest, Blocks.f_50087_.m_49966_());
            ((Container) h.overworld.m_7702_(chest)).m_6836_(0, new ItemStack(Items.f_42333_));
            h.tick(20);
            assertSame(Blocks.STONE_BRICKS, block(h, 1, 64, 3));
            assertTrue(stacks((Container) h.overworld.m_7702_(chest)).isEmpty());
        }
    }

    @Test
    void playerBlocksAndBlocksOutsideVillagesStayBroken() {
        try (TestHost h = new TestHost("Alice")) {
            ServerPlayer p = h.player(0);
            h.overworld.addVillageBox(new BlockPos(-10, 60, -10), new BlockPos(10, 70, 10));
            h.villager("Mo", "mason", new BlockPos(5, 64, 6));
            h.villager("Ed", "mason", new BlockPos(30, 64, 31));
            p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_41993_));
            // Bricks that the player placed and then broke stay broken. The block at 30,64,30 lies
            // outside the village box, so Ed leaves it too.
            p.useItemOn(new BlockPos(5, 63, 5), Direction.UP);
            assertSame(Blocks.BRICKS, block(h, 5, 64, 5));
            p.breakBlock(new BlockPos(5, 64, 5));
            h.overworld.m_46597_(new BlockPos(30, 64, 30), Blocks.BRICKS.m_49966_());
            p.breakBlock(new BlockPos(30, 64, 30));
            h.tick(130);
            assertSame(Blocks.f_50016_, block(h, 5, 64, 5));
            assertSame(Blocks.f_50016_, block(h, 30, 64, 30));
        }
    }

    @Test
    void farMasonWalksHoldingTheBlockThenRestoresItsHand() {
        try (TestHost h = new TestHost("Alice")) {
            h.overworld.addVillageBox(new BlockPos(-10, 60, -10), new BlockPos(10, 70, 10));
            Villager mo = h.villager("Mo", "mason", new BlockPos(0, 64, 8));
            mo.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42655_));
            mo.m_35311_().m_6836_(0, new ItemStack(Items.f_41993_));
            h.overworld.m_46597_(new BlockPos(0, 64, 0), Blocks.BRICKS.m_49966_());
            h.player(0).breakBlock(new BlockPos(0, 64, 0));
            h.tick(40);
            // While walking to a far repair, Mo holds the repair item and shows the repair task.
            assertTrue(mo.m_21205_().m_150930_(Items.f_41993_));
            assertEquals("Going to repair village damage", task(mo));
            // The path target is captured before Mo is moved next to the site, so the final assert
            // shows a path was set while Mo was walking.
            Object walkTo = mo.m_21573_().targetPos();
            mo.m_6034_(0.5, 64, 1.5);
            h.tick(70);
            assertSame(Blocks.BRICKS, block(h, 0, 64, 0));
            // Once the repair is done, the originally held item is back in hand.
            assertTrue(mo.m_21205_().m_150930_(Items.f_42655_));
            assertNotNull(walkTo, "mason never given a path");
        }
    }
}
