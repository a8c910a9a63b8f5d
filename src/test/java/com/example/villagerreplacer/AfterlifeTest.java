/*
 * Runs the afterlife flow on a TestHost. A dead villager reappears in the OTHERWORLD level after a
 * delay, with its return point recorded, and is kept harmless there. When its AFTERLIFE_AGE runs
 * out it moves into an archive, and a command can revive it. With dmzplus registered the expired
 * soul goes to DMZPLUS_HEAVEN instead, and players keep their first return point across repeated
 * deaths.
 */
package com.example.villagerreplacer;

import static com.example.villagerreplacer.event.NpcOtherworldDeathEvents.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.fml.ModList;
import org.junit.jupiter.api.Test;

class AfterlifeTest {
    /**
     * Shared death step: passes a magic source with 1000 damage and requires the call to report
     * success, so a refused hit fails the test here.
     */
    private static void kill(net.minecraft.world.entity.LivingEntity e) {
        assertTrue(e.m_6469_(new DamageSource("magic", null), 1000F));
    }

    @Test
    void villagerGoesToOtherworldStaysPeacefulAndIsArchived() {
        try (TestHost host = new TestHost("Alice")) {
            ServerPlayer alice = host.player(0);
            ServerLevel other = host.server.m_129880_(OTHERWORLD);
            Villager bram = host.villager("Bram", "farmer", new BlockPos(5, 64, 7));
            UUID id = bram.m_20148_();
            kill(bram);
            // Nine ticks after death the villager is in neither level, and the tenth tick is the
            // first with a soul, which fixes the arrival delay at ten ticks.
            host.tick(9);
            assertNull(host.overworld.m_8791_(id));
            assertNull(other.m_8791_(id));
            host.tick(1);
            Villager soul = (Villager) other.m_8791_(id);
            assertEquals(soul.m_21233_(), soul.m_21223_());
            assertEquals(0.036D, soul.m_20185_(), 1e-6);
            CompoundTag data = soul.getPersistentData();
            assertTrue(data.m_128471_(OTHERWORLD_DEATH) && data.m_128471_(REVIVE_ELIGIBLE) && data.m_128471_(HALO));
            assertEquals("minecraft:overworld", data.m_128461_(RETURN_DIMENSION));
            // The return X is the block centre of the spawn spot: block x 5 plus 0.5 gives 5.5.
            assertEquals(5.5D, data.m_128459_(RETURN_X), 1e-6);

            soul.m_6710_(alice);
            data.m_128359_("dmz_current_task", "attack Alice");
            // One tick clears the hostile target and the attack task, while a non-hostile task
            // written afterwards survives the next tick.
            host.tick(1);
            assertNull(soul.m_5448_());
            assertEquals("", data.m_128461_("dmz_current_task"));
            data.m_128359_("dmz_current_task", "farm wheat");
            host.tick(1);
            assertEquals("farm wheat", data.m_128461_("dmz_current_task"));
            float health = alice.m_21223_();
            // Damage sourced from the soul is refused: the call returns false and the player's
            // health does not change.
            assertFalse(alice.m_6469_(new DamageSource("mob", soul), 4F));
            assertEquals(health, alice.m_21223_());

            // At age 5998 one tick leaves the soul in place. The second tick removes it and files
            // it in the archive under the lower-case name.
            data.m_128405_(AFTERLIFE_AGE, 5998);
            host.tick(1);
            assertSame(soul, other.m_8791_(id));
            host.tick(1);
            assertNull(other.m_8791_(id));
            assertEquals(1, archivedSoulCount(host.server));
            assertTrue(hasArchivedSoul(host.server, "bram"));

            // The wish flag lets the revive command return 1. The villager returns at its recorded
            // z of 7.5, with the death tag gone and the archive emptied.
            alice.getPersistentData().m_128379_("RagaReviveWish", true);
            assertEquals(1, host.command(alice, "dmzwish revive Bram"));
            Villager back = (Villager) host.overworld.m_8791_(id);
            assertEquals(7.5D, back.m_20189_(), 1e-6);
            assertFalse(back.getPersistentData().m_128441_(OTHERWORLD_DEATH));
            assertEquals(0, archivedSoulCount(host.server));
        }
    }

    @Test
    void withDmzplusTheWaitEndsInHeavenAndDyingThereSendsNoCopy() {
        // The id is added before the host starts and removed in finally, so later tests see the
        // usual mod list.
        ModList.get().add("dmzplus");
        try (TestHost host = new TestHost("Alice")) {
            ServerLevel other = host.server.m_129880_(OTHERWORLD);
            ServerLevel heaven = host.server.m_129880_(DMZPLUS_HEAVEN);
            Villager cora = host.villager("Cora", "cleric", new BlockPos(2, 64, 2));
            UUID id = cora.m_20148_();
            kill(cora);
            host.tick(10);
            Villager soul = (Villager) other.m_8791_(id);
            assertNull(heaven.m_8791_(id));
            // Age 5999 means a single tick ends the wait. The soul lands at heaven's spawn x plus
            // 0.5, loses its age tag and is not archived.
            soul.getPersistentData().m_128405_(AFTERLIFE_AGE, 5999);
            host.tick(1);
            assertNull(other.m_8791_(id));
            Villager saint = (Villager) heaven.m_8791_(id);
            assertEquals(heaven.m_220360_().m_123341_() + 0.5D, saint.m_20185_(), 1e-6);
            assertFalse(saint.getPersistentData().m_128441_(AFTERLIFE_AGE));
            assertEquals(0, archivedSoulCount(host.server));

            kill(saint);
            // Dying in heaven clears revive eligibility at once. Twelve ticks, past the ten-tick
            // delay, show no copy in either level.
            assertFalse(saint.getPersistentData().m_128471_(REVIVE_ELIGIBLE));
            host.tick(12);
            assertNull(heaven.m_8791_(id));
            assertNull(other.m_8791_(id));
        } finally {
            ModList.get().remove("dmzplus");
        }
    }

    @Test
    void playersKeepReturnPointsAcrossRespawn() {
        try (TestHost host = new TestHost("Alice")) {
            ServerPlayer alice = host.player(0);
            ServerLevel other = host.server.m_129880_(OTHERWORLD);
            alice.m_8999_(host.overworld, 30.5D, 64D, -12.5D, 90F, 0F);
            kill(alice);
            ServerPlayer reborn = host.server.respawn(alice);
            CompoundTag data = reborn.getPersistentData();
            assertTrue(data.m_128471_(REVIVE_ELIGIBLE));
            assertEquals("minecraft:overworld", data.m_128461_(RETURN_DIMENSION));
            assertEquals(-12.5D, data.m_128459_(RETURN_Z), 1e-6);
            assertEquals(90F, data.m_128457_(RETURN_Y_ROT));

            // A second death inside the OTHERWORLD level keeps the player there. The next respawn
            // is marked not eligible, and the earlier return X of 30.5 is kept instead of the
            // otherworld spot.
            reborn.m_8999_(other, 0D, 41D, 19D, 0F, 0F);
            kill(reborn);
            assertSame(other, reborn.m_9236_());
            CompoundTag again = host.server.respawn(reborn).getPersistentData();
            assertFalse(again.m_128471_(REVIVE_ELIGIBLE));
            assertEquals(30.5D, again.m_128459_(RETURN_X), 1e-6);
        }
    }
}
