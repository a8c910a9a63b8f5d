/*
 * Checks the CorpseEntity left when something dies. A villager's corpse carries its soul id and
 * saved appearance and is removed on revival. A player's corpse gets its appearance one tick after
 * death, which reaches the client and is drawn. The corpse return point survives a second death in
 * the OTHERWORLD level, and the client appearance cache empties when the client restarts.
 */
package com.example.villagerreplacer;

import static com.example.villagerreplacer.event.CorpseDmzCompatibilityEvents.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.client.CorpseDmzRenderEvents;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.event.NpcOtherworldDeathEvents;
import com.example.villagerreplacer.network.CorpseAppearancePacket;
import de.maxhenkel.corpse.entities.CorpseEntity;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class CorpseTest {
    private static void kill(LivingEntity e) {
        assertTrue(e.m_6469_(new DamageSource("magic", null), 1000F));
    }

    /**
     * Collects every CorpseEntity currently in the level, in the level's own order.
     */
    private static List<CorpseEntity> corpses(Level level) {
        return level.entities().stream().filter(CorpseEntity.class::isInstance).map(CorpseEntity.class::cast).toList();
    }

    @Test
    void npcCorpseLeftOnDeathAndRemovedOnRevival() {
        try (TestHost host = new TestHost("Alice")) {
            ServerLevel other = host.server.m_129880_(NpcOtherworldDeathEvents.OTHERWORLD);
            Villager bram = host.villager("Bram", "farmer", new BlockPos(5, 64, 7));
            // The appearance is captured before death so it can be compared with the copy stored
            // on the corpse.
            CompoundTag look = VillagerCharacterData.get(bram).save();
            UUID id = bram.m_20148_();
            kill(bram);
            CorpseEntity corpse = corpses(host.overworld).get(0);
            assertEquals(5.5D, corpse.m_20185_(), 1e-6);
            assertEquals(id, corpse.getPersistentData().m_128342_(NPC_SOUL_UUID));
            assertEquals(look, corpse.getPersistentData().m_128469_(DMZ_APPEARANCE));
            host.tick(10);
            // After the ten-tick delay, the soul in the OTHERWORLD level points back to the corpse
            // by its UUID.
            assertEquals(corpse.m_20148_(), other.m_8791_(id).getPersistentData().m_128342_(NPC_CORPSE_UUID));

            host.player(0).getPersistentData().m_128379_("RagaReviveWish", true);
            assertEquals(1, host.command(host.player(0), "dmzwish revive Bram"));
            assertTrue(corpses(host.overworld).isEmpty());
            assertFalse(host.overworld.m_8791_(id).getPersistentData().m_128441_(NPC_CORPSE_UUID));

            // A villager spawned directly in the OTHERWORLD level leaves no corpse when it dies
            // there. The ticks after give any delayed handling a chance to run.
            Villager ghost = EntityType.f_20492_.m_20615_(other);
            other.m_7967_(ghost);
            kill(ghost);
            assertTrue(corpses(other).isEmpty());
            host.tick(10);
        }
    }

    @Test
    void playerCorpseCarriesAppearanceToWatchersAndIsDrawnAsAvatar() {
        try (TestHost host = new TestHost("Alice", "Bob")) {
            ServerPlayer bob = host.player(1);
            bob.getCapability(StatsCapability.INSTANCE).ifPresent(s -> s.getCharacter().setRaceName("namekian"));
            bob.m_8999_(host.overworld, 12.5D, 64D, 3.5D, 0F, 0F);
            kill(bob);
            // No corpse exists on the death tick. One tick later it has the namekian appearance,
            // which also sits in the client cache and in a packet sent to the dead player.
            assertTrue(corpses(host.overworld).isEmpty());
            host.tick(1);
            CorpseEntity corpse = corpses(host.overworld).get(0);
            int cid = corpse.m_19879_();
            assertEquals("namekian", corpse.getPersistentData().m_128469_(DMZ_APPEARANCE).m_128461_("Race"));
            assertEquals("namekian", CorpseDmzRenderEvents.appearance(cid).m_128461_("Race"));
            assertTrue(bob.receivedPackets().stream().anyMatch(p -> p instanceof CorpseAppearancePacket c
                    && c.entityId() == cid && c.appearance().m_128461_("Race").equals("namekian")));

            // The respawned player is marked ACTIVE with the death X of 12.5 and the overworld id.
            // A later death in the OTHERWORLD level keeps that X.
            ServerPlayer reborn = host.server.respawn(bob);
            assertTrue(reborn.getPersistentData().m_128471_(ACTIVE));
            assertEquals(12.5D, reborn.getPersistentData().m_128459_(X), 1e-6);
            assertEquals("minecraft:overworld", reborn.getPersistentData().m_128461_(DIMENSION));

            reborn.m_8999_(host.server.m_129880_(NpcOtherworldDeathEvents.OTHERWORLD), 0D, 42D, 19D, 0F, 0F);
            kill(reborn);
            assertEquals(12.5D, host.server.respawn(reborn).getPersistentData().m_128459_(X), 1e-6);

            Minecraft mc = Minecraft.m_91087_();
            List<EntityRenderer.Drawn> drawn = mc.renderer(corpse.m_6095_()).drawn();
            // One render draws the corpse once. A second render, after f_19797_ is set to 24000,
            // leaves the drawn count at one.
            mc.render(corpse, 0.5F);
            assertEquals(1, drawn.size());
            assertSame(corpse, drawn.get(0).entity());
            corpse.f_19797_ = 24000;
            mc.render(corpse, 0.5F);
            assertEquals(1, drawn.size());
            // Restarting the client for another player empties the cached appearance for this
            // corpse id.
            Minecraft.start(host.player(0));
            assertNull(CorpseDmzRenderEvents.appearance(cid));
        }
    }
}
