/*
 * Covers player-made dragon ball sets through the client screen and DragonBallCreationPacket. It
 * tests who may create a set, placing and summoning, and the respawn after the wish. It also tests
 * breaking and pickup by scale, moving balls with a held item, the drain while holding balls,
 * replacing and reclaiming sets around death, and the owner and home rules of Raga balls. Helpers
 * set the race and mutant effect, place a ball from a hotbar slot, send a creation request and
 * fetch balls by 1-based number. Minecraft.start switches which player the client acts for before
 * create is called.
 */
package com.example.villagerreplacer;

import static com.example.villagerreplacer.TestHost.lastLine;
import static org.junit.jupiter.api.Assertions.*;

import com.dragonminez.common.init.entities.dragon.DragonWishEntity;
import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.client.NamekDragonBallKeyEvents;
import com.example.villagerreplacer.client.gui.DragonBallCreationScreen;
import com.example.villagerreplacer.data.NamekDragonBallDimensionData;
import com.example.villagerreplacer.event.RagaBallEvents;
import com.example.villagerreplacer.network.DragonBallCreationPacket;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.registry.ModBlocks;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class DragonBallTest {
    static void namek(ServerPlayer p, boolean mutant) {
        p.getCapability(StatsCapability.INSTANCE).ifPresent(s -> s.getCharacter().setRaceName("Namekian"));
        // The mutant effect lasts 6000 ticks, longer than any tick count used here.
        if (mutant) p.m_7292_(new MobEffectInstance(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("dragonminez", "mutant")), 6000));
    }

    static BlockPos place(ServerPlayer p, int slot, int x) {
        // Uses the chosen hotbar slot on the top face of the block at y 63, so the ball sits at y
        // 64, and that position is returned.
        p.m_150109_().selected = slot;
        p.useItemOn(new BlockPos(x, 63, 3), Direction.UP);
        return new BlockPos(x, 64, 3);
    }

    static void create(String name, int count, int scale, String ballType, String drain) {
        NetworkHandler.CHANNEL.sendToServer(new DragonBallCreationPacket(name, count, scale, "shenron", ballType, drain, "Clear"));
    }

    static ItemStack dmz(String id) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("dragonminez", id)));
    }

    static Block ball(int n) {
        // Ball numbers start at 1 while the block list starts at 0.
        return ModBlocks.PLAYER_DRAGON_BALLS.get(n - 1).get();
    }

    @Test
    void createPlaceSummonRitualRespawn() {
        try (TestHost host = new TestHost("Alice")) {
            ServerPlayer p = host.player(0);
            namek(p, true);
            NamekDragonBallKeyEvents.OPEN.click();
            host.tick(1);
            // The screen is open one tick after the key click. Pressing its last child closes it
            // and fills slots 0 to 6 with balls 1 to 7.
            List<AbstractWidget> widgets = ((DragonBallCreationScreen) Minecraft.m_91087_().f_91080_).children();
            ((Button) widgets.get(widgets.size() - 1)).m_5691_();
            assertNull(Minecraft.m_91087_().f_91080_);
            for (int i = 0; i < 7; i++) assertEquals(ModBlocks.PLAYER_DRAGON_BALL_ITEMS.get(i).get(), p.m_150109_().f_35974_.get(i).m_41720_());
            for (int i = 0; i < 7; i++) place(p, i, 2 * i);
            // With all seven balls placed at x 0 to 12, using the empty slot 8 on ball 4 at x 6
            // summons a dragon owned by the player and clears every ball block.
            p.m_150109_().selected = 8;
            p.useItemOn(new BlockPos(6, 64, 3), Direction.UP);
            assertTrue(TestHost.received(p, "Namekian Dragon Balls  -  Ball 4"));
            DragonWishEntity dragon = host.overworld.entities().stream().filter(e -> e instanceof DragonWishEntity)
                    .map(e -> (DragonWishEntity) e).findFirst().orElseThrow();
            assertEquals("player_revival_shenron", dragon.getDragonDefinitionId());
            assertEquals("Alice", dragon.getOwnerName());
            for (int i = 0; i < 7; i++) assertTrue(host.overworld.m_8055_(new BlockPos(2 * i, 64, 3)).m_60795_());
            host.tick(5);
            assertTrue(host.overworld.entities().stream().anyMatch(e -> e instanceof LightningBolt));
            // Ticks add up from the summon: lightning appears by 5, the first spot is still empty
            // at 1195, and by 1200 the respawn message is shown and each ball is back in its
            // place.
            host.tick(1190);
            assertTrue(host.overworld.m_8055_(new BlockPos(0, 64, 3)).m_60795_());
            host.tick(5);
            assertEquals("Namekian Dragon Balls have respawned on their home world.", lastLine(p));
            for (int i = 0; i < 7; i++) assertEquals(ball(i + 1), host.overworld.m_8055_(new BlockPos(2 * i, 64, 3)).m_60734_());
        }
    }

    @Test
    void refusals() {
        try (TestHost host = new TestHost("Alice")) {
            ServerPlayer p = host.player(0);
            NamekDragonBallKeyEvents.OPEN.click();
            host.tick(1);
            assertEquals("Only Namekians can create Dragon Balls.", lastLine(p));
            // Sending the packet directly gets the same refusal as the key, before and after the
            // race is set.
            create("Sneaky", 3, 1, "Normal", "No Drain");
            assertEquals("Only Namekians can create Dragon Balls.", lastLine(p));
            namek(p, false);
            NamekDragonBallKeyEvents.OPEN.click();
            host.tick(1);
            assertEquals("Dragon Ball creation requires the rare DMZ Mutant effect.", lastLine(p));
            assertNull(Minecraft.m_91087_().f_91080_);
            create("Sneaky", 3, 1, "Normal", "No Drain");
            assertEquals("Dragon Ball creation requires the rare DMZ Mutant effect.", lastLine(p));
            assertTrue(p.m_150109_().f_35974_.stream().allMatch(ItemStack::m_41619_));
            // A ball block set by hand belongs to no created set, so using it only prints the
            // notice.
            host.overworld.m_46597_(new BlockPos(9, 64, 9), ball(1).m_49966_());
            p.useItemOn(new BlockPos(9, 64, 9), Direction.UP);
            assertEquals("These Namekian Dragon Balls do not belong to an active created set.", lastLine(p));
            namek(p, true);
            // With only two of three balls placed, using one neither summons nor removes it.
            create("Trio", 3, 1, "Normal", "No Drain");
            place(p, 0, 0);
            place(p, 1, 2);
            p.m_150109_().selected = 8;
            p.useItemOn(new BlockPos(0, 64, 3), Direction.UP);
            assertEquals(ball(1), host.overworld.m_8055_(new BlockPos(0, 64, 3)).m_60734_());
            assertTrue(host.overworld.entities().stream().noneMatch(e -> e instanceof DragonWishEntity));
        }
    }

    @Test
    void largeBallsResistBreakingAndOversizedOnesLeashAndFollow() {
        try (TestHost host = new TestHost("Alice")) {
            ServerPlayer p = host.player(0);
            namek(p, true);
            // At scale 11 a survival break is refused and the block stays, while a creative break
            // removes it.
            create("Big", 2, 11, "Normal", "No Drain");
            BlockPos first = place(p, 0, 0), second = place(p, 1, 2);
            p.breakBlock(first);
            assertEquals(ball(1), host.overworld.m_8055_(first).m_60734_());
            assertTrue(lastLine(p).startsWith("Divine and Godlike Balls cannot be picked up."));
            p.setCreative(true);
            p.breakBlock(second);
            assertTrue(host.overworld.m_8055_(second).m_60795_());
            p.setCreative(false);
            // Using the stack in slot 8 turns the ball into an item entity. With the player moved
            // to x 10.5, one tick gives it an x velocity above 0.3.
            p.m_150109_().f_35974_.set(8, new ItemStack(Items.f_42655_));
            p.m_150109_().selected = 8;
            p.useItemOn(first, Direction.UP);
            assertTrue(host.overworld.m_8055_(first).m_60795_());
            ItemEntity held = host.overworld.entities().stream().filter(e -> e instanceof ItemEntity)
                    .map(e -> (ItemEntity) e).findFirst().orElseThrow();
            p.m_6034_(10.5, 64, 3.5);
            host.tick(1);
            assertTrue(held.m_20184_().f_82479_ > 0.3);
            held.m_6034_(6.5, 64.2, 3.5);
            // Interacting with the moved entity places it at (6, 64, 3), stores ball number 1 in
            // its block entity and records the packed position in the player's dimension data.
            p.interactOn(held, InteractionHand.MAIN_HAND);
            assertEquals("Dragon Ball released and placed.", lastLine(p));
            assertEquals(ball(1), host.overworld.m_8055_(new BlockPos(6, 64, 3)).m_60734_());
            assertEquals(1, host.overworld.m_7702_(new BlockPos(6, 64, 3)).getPersistentData().m_128451_("VillagerReplacerBallNumber"));
            long[] recorded = NamekDragonBallDimensionData.forPlayer(host.overworld, p).positions();
            assertTrue(java.util.Arrays.stream(recorded).anyMatch(v -> v == new BlockPos(6, 64, 3).m_121878_()));
        }
    }

    @Test
    void aRespawnedBallMovedOnALeadIsRecordedAtItsNewSpot() {
        try (TestHost host = new TestHost("Alice")) {
            ServerPlayer p = host.player(0);
            namek(p, true);
            create("Big", 1, 6, "Normal", "No Drain");
            BlockPos old = place(p, 0, 0);
            p.m_150109_().selected = 8;
            p.useItemOn(old, Direction.UP);
            // A one-ball set summons from its only ball and respawns after 1200 ticks under its
            // own name. Once moved, the recorded positions hold only the new spot.
            host.tick(1200);
            assertEquals("Big have respawned on their home world.", lastLine(p));
            p.m_150109_().f_35974_.set(8, new ItemStack(Items.f_42655_));
            p.useItemOn(old, Direction.UP);
            ItemEntity held = host.overworld.entities().stream().filter(e -> e instanceof ItemEntity)
                    .map(e -> (ItemEntity) e).findFirst().orElseThrow();
            held.m_6034_(6.5, 64.2, 3.5);
            p.interactOn(held, InteractionHand.MAIN_HAND);
            assertEquals(ball(1), host.overworld.m_8055_(new BlockPos(6, 64, 3)).m_60734_());
            assertArrayEquals(new long[] {new BlockPos(6, 64, 3).m_121878_()},
                    NamekDragonBallDimensionData.forPlayer(host.overworld, p).positions());
        }
    }

    @Test
    void aBrokenBallDropsItselfAndIsPickedUpNamed() {
        try (TestHost host = new TestHost("Alice")) {
            ServerPlayer p = host.player(0);
            namek(p, true);
            create("Orbs", 1, 1, "Normal", "No Drain");
            BlockPos pos = place(p, 0, 0);
            // At scale 1 a break removes the block. Standing on the spot for 12 ticks picks the
            // drop into slot 0 with the set name in its tag.
            p.breakBlock(pos);
            assertTrue(host.overworld.m_8055_(pos).m_60795_());
            p.m_6034_(0.5, 64, 3.5);
            host.tick(12);
            assertEquals(ball(1).m_5456_(), p.m_150109_().f_35974_.get(0).m_41720_());
            assertEquals("Orbs", p.m_150109_().f_35974_.get(0).m_41784_().m_128461_("VillagerReplacerBallName"));
        }
    }

    @Test
    void holdingBallsDrains() {
        try (TestHost host = new TestHost("Alice")) {
            ServerPlayer p = host.player(0);
            namek(p, true);
            create("Heavy", 3, 1, "Normal", "Ki Drain");
            var stats = p.getCapability(StatsCapability.INSTANCE).resolve().orElseThrow().getStats();
            // Ki holds at 50 through the first 600 ticks, when the drain is announced, and is 47
            // after 100 ticks more.
            stats.setKiPower(50);
            host.tick(600);
            assertEquals("The Dragon Balls activate: Ki Drain.", lastLine(p));
            assertEquals(50, stats.getKiPower());
            host.tick(100);
            assertEquals(47, stats.getKiPower());
        }
    }

    @Test
    void pickupNamesBallsAndCreationReplacesOldOnes() {
        try (TestHost host = new TestHost("Alice")) {
            ServerPlayer p = host.player(0);
            namek(p, true);
            // With no set, a picked-up ball has no name tag. Creating a one-ball set leaves ball 1
            // alone in the inventory. A later pickup gets the set name, scale 12 even though 30
            // was asked for, and the stable flag.
            ItemEntity loose = new ItemEntity(host.overworld, 0.5, 64, 0.5, new ItemStack(ball(5).m_5456_()));
            host.overworld.m_7967_(loose);
            host.tick(1);
            assertEquals(ball(5).m_5456_(), p.m_150109_().f_35974_.get(0).m_41720_());
            assertFalse(p.m_150109_().f_35974_.get(0).m_41784_().m_128441_("VillagerReplacerBallName"));
            create("Orbs", 1, 30, "Stable", "No Drain");
            assertEquals(ball(1).m_5456_(), p.m_150109_().f_35974_.get(0).m_41720_());
            assertTrue(p.m_150109_().f_35974_.stream().skip(1).allMatch(ItemStack::m_41619_));
            host.overworld.m_7967_(new ItemEntity(host.overworld, 0.5, 64, 0.5, new ItemStack(ball(5).m_5456_())));
            host.tick(1);
            var tag = p.m_150109_().f_35974_.get(1).m_41784_();
            assertEquals("Orbs", tag.m_128461_("VillagerReplacerBallName"));
            assertEquals(12, tag.m_128451_("VillagerReplacerBallScale"));
            assertTrue(tag.m_128471_("VillagerReplacerStableWhite"));
        }
    }

    @Test
    void creatorDeathRetiresTheSetAndRespawnReclaimsIt() {
        try (TestHost host = new TestHost("Alice")) {
            ServerPlayer p = host.player(0);
            namek(p, true);
            create("Mine", 2, 1, "Normal", "No Drain");
            // The creator's death deactivates the set. Respawning gives it back with a message,
            // stores the set name on the new player and gives ownership to the new entity's UUID.
            p.m_6074_();
            NamekDragonBallDimensionData data = NamekDragonBallDimensionData.forPlayer(host.overworld, p);
            assertFalse(data.active());
            ServerPlayer back = host.server.respawn(p);
            assertEquals("Your Dragon Balls returned because nobody replaced your set.", lastLine(back));
            assertEquals("Mine", back.getPersistentData().m_128469_("NamekDragonBallSet").m_128461_("SetName"));
            assertTrue(data.active() && data.ownedBy(back.m_20148_()));
        }
    }

    @Test
    void aReplacedSetNeitherSummonsNorReturns() {
        try (TestHost host = new TestHost("Alice", "Bob")) {
            ServerPlayer alice = host.player(0), bob = host.player(1);
            namek(alice, true);
            namek(bob, true);
            create("Mine", 1, 1, "Normal", "No Drain");
            BlockPos pos = place(alice, 0, 0);
            // Another player's new set retires the first, so using its placed ball prints the
            // retired notice. If the set is replaced while its creator is dead, respawn sets the
            // revoked flag and gives no set back.
            Minecraft.start(bob);
            create("Bob's", 1, 1, "Normal", "No Drain");
            alice.m_150109_().selected = 8;
            alice.useItemOn(pos, Direction.UP);
            assertEquals("This Dragon Ball set has been retired or replaced.", lastLine(alice));
            Minecraft.start(alice);
            create("Mine", 1, 1, "Normal", "No Drain");
            alice.m_6074_();
            Minecraft.start(bob);
            create("Bob's", 1, 1, "Normal", "No Drain");
            ServerPlayer back = host.server.respawn(alice);
            assertTrue(back.getPersistentData().m_128471_("NamekDragonBallsRevoked"));
            assertFalse(back.getPersistentData().m_128441_("NamekDragonBallSet"));
        }
    }

    @Test
    void ragaBallsKeepTheirOwnerAndHomeAndLevitate() {
        try (TestHost host = new TestHost("Alice", "Bob")) {
            ServerPlayer alice = host.player(0), bob = host.player(1);
            alice.m_150109_().f_35974_.set(0, dmz("raga_ball_1"));
            BlockPos pos = place(alice, 0, 0);
            // A non-owner cannot break a Raga ball, and its block entity stays.
            bob.breakBlock(pos);
            assertTrue(lastLine(bob).startsWith("Only the Raga Balls' owner can break them."));
            assertNotNull(host.overworld.m_7702_(pos));
            ServerLevel other = host.server.m_129880_(net.minecraft.resources.ResourceKey.m_135785_(
                    net.minecraft.core.registries.Registries.f_256858_, new ResourceLocation("dragonminez", "otherworld")));
            alice.m_8999_(other, 0.5, 64, 0.5, 0, 0);
            alice.m_150109_().f_35974_.set(0, dmz("raga_ball_2"));
            place(alice, 0, 0);
            // Placing outside the owner's recorded home dimension is refused, and nothing appears
            // in the other level.
            assertEquals("Your Raga Balls can only be placed in their home dimension: minecraft:overworld", lastLine(alice));
            assertTrue(other.m_8055_(pos).m_60795_());
            alice.m_8999_(host.overworld, 0.5, 64, 0.5, 0, 0);
            // Levitation turns the placed ball into an item entity tagged with the owner's UUID.
            // The owner can still place and break a new one.
            RagaBallEvents.toggleLevitation(alice);
            assertEquals("The Raga Balls begin to levitate.", lastLine(alice));
            assertTrue(host.overworld.m_8055_(pos).m_60795_());
            ItemEntity floating = host.overworld.entities().stream().filter(e -> e instanceof ItemEntity)
                    .map(e -> (ItemEntity) e).findFirst().orElseThrow();
            assertEquals(alice.m_20148_(), floating.getPersistentData().m_128342_("VillagerReplacerRagaOwner"));
            BlockPos again = place(alice, 0, 4);
            alice.breakBlock(again);
            assertTrue(host.overworld.m_8055_(again).m_60795_());
        }
    }
}
