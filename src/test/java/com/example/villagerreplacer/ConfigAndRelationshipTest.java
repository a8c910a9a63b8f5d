/*
 * Checks the JSON config loaders under the test game directory, and the relationship rules. It
 * covers a version migration, a legacy gameplay key, several layouts of the temperature file,
 * heart clamping and rival choice, and removal of one retired pack folder. Tests that change a
 * shared config put back its old content or cached state in finally.
 */
package com.example.villagerreplacer;

import static com.example.villagerreplacer.data.DimensionTemperatureConfig.temperature;
import static com.example.villagerreplacer.data.NpcRelationshipData.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.data.*;
import java.lang.reflect.Field;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.*;
import org.junit.jupiter.api.Test;

class ConfigAndRelationshipTest {
    static final Path DIR = TestHost.GAME_DIR.resolve("config/villager_replacer");
    /**
     * Each write moves the modification time on by one second from a fixed start, so every rewrite
     * looks newer than the one before.
     */
    static long stamp = 1_000_000_000_000L;

    static void write(Path file, String json) throws Exception {
        Files.writeString(file, json);
        Files.setLastModifiedTime(file, FileTime.fromMillis(stamp += 1000));
    }

    @Test
    void dialogueConfigMigration() throws Exception {
        Path file = DIR.resolve("npc_ai_chat.json");
        String original = Files.readString(file);
        try {
            // A version-2 file with the three switches off comes back with them on, keeps its
            // model, and is rewritten at version 5. A version-4 file is read as written, keeping
            // enabled false.
            write(file, "{\"configVersion\":2,\"enabled\":false,\"autoStartOllama\":false,\"clientRelayEnabled\":false,\"model\":\"m\"}");
            NpcDialogueConfig c = NpcDialogueConfig.get();
            assertTrue(c.enabled && c.autoStartOllama && c.clientRelayEnabled);
            assertEquals("m", c.model);
            assertTrue(Files.readString(file).contains("\"configVersion\": 5"));
            write(file, "{\"configVersion\":4,\"enabled\":false}");
            assertFalse(NpcDialogueConfig.get().enabled);
        } finally {
            write(file, original);
        }
    }

    @Test
    void gameplayConfigReadsLegacyKeyOnce() throws Exception {
        // The static cache is cleared through reflection so that get reads the file. The cache is
        // restored, and the file deleted, in finally.
        Field cached = NpcGameplayConfig.class.getDeclaredField("cached");
        cached.setAccessible(true);
        Object old = cached.get(null);
        Path file = DIR.resolve("npc_gameplay.json");
        try {
            cached.set(null, null);
            // Only the legacy key is present. Its value lands in the new field, and the save
            // writes the new key plus defaults such as npcRandomScaleMax.
            write(file, "{\"enablePlayerCreatedNamekianDragonBalls\":false}");
            var c = NpcGameplayConfig.get();
            assertFalse(c.enableVillagerExpansionDragonBalls);
            String saved = Files.readString(file);
            assertTrue(saved.contains("\"enableVillagerExpansionDragonBalls\": false") && saved.contains("npcRandomScaleMax"));
        } finally {
            cached.set(null, old);
            Files.delete(file);
        }
    }

    @Test
    void dimensionTemperatures() throws Exception {
        Path file = DIR.resolve("dimension_temperatures.json");
        try {
            // With no file present, built-in answers apply: dmzplus:yardratt is WARM.
            Files.deleteIfExists(file);
            assertEquals("WARM", temperature("dmzplus:yardratt"));
            // Ids are matched without regard to case. The backslash key with a trailing space
            // matches dmz:cave, an object with a Temp field works, Cool maps to COLD, and lava
            // gives null. With the file present, dmzplus:yardratt is null while x:namek_moon stays
            // WARM.
            write(file, "{\"dimensions\":{\"minecraft:the_nether\":\"hot\",\"DMZ\\\\Cave \":{\"Temp\":\" Cool \"},\"a:b\":\"lava\"}}");
            assertEquals("HOT", temperature("Minecraft:The_Nether"));
            assertEquals("COLD", temperature("dmz:cave"));
            assertNull(temperature("a:b"));
            assertNull(temperature("dmzplus:yardratt"));
            assertEquals("WARM", temperature("x:namek_moon"));
            // The array layout with capitalised keys is read too, skipping the non-object entry 3.
            // Unreadable JSON falls back to the built-in answers.
            write(file, "{\"Dimensions\":[{\"Dimension\":\"a:b\",\"temp\":\"icy\"},3]}");
            assertEquals("ICY", temperature("a:b"));
            write(file, "{broken");
            assertEquals("WARM", temperature("dmzplus:heaven"));
            assertNull(temperature("a:b"));
        } finally {
            Files.deleteIfExists(file);
        }
    }

    @Test
    void relationshipRules() {
        try (TestHost host = new TestHost("Alice", "Bob")) {
            ServerPlayer alice = host.player(0), bob = host.player(1);
            UUID a = alice.m_20148_();
            Villager v = host.villager("Gine", "none", alice.m_20183_().m_7918_(2, 0, 0));
            VillagerCharacterData.save(v, VillagerCharacterData.createForRace("human", "female"));
            assertEquals(new State(0, Status.NEUTRAL), get(v, a));
            // Hearts clamp to plus or minus 1000: 990 plus 25 gives 1000, and adding -5000 gives
            // -1000.
            add(v, a, 990);
            assertEquals(1000, add(v, a, 25).hearts());
            assertEquals(new State(1000, Status.MARRIED), status(v, a, Status.MARRIED));
            assertEquals(-1000, add(v, a, -5000).hearts());
            // The other player has -1 hearts but stands 40 blocks away, so the player at -1000 is
            // the rival. Raising that player to 500 leaves no rival.
            add(v, bob.m_20148_(), -1);
            bob.m_6034_(bob.m_20185_() + 40, bob.m_20186_(), bob.m_20189_());
            assertSame(alice, rivalTarget(v));
            add(v, a, 1500);
            assertNull(rivalTarget(v));
            // Gift values: an empty stack gives 0, the plain item 10, and an epic-rarity item 50.
            assertEquals(0, giftValue(ItemStack.f_41583_));
            assertEquals(10, giftValue(new ItemStack(Items.f_42580_)));
            assertEquals(50, giftValue(new ItemStack(new Item(new Item.Properties().rarity(Rarity.EPIC)))));
            // Romance is allowed for the human female, refused after m_6863_(true), and refused
            // for the Frost Demon race.
            assertTrue(romanceAllowed(v));
            v.m_6863_(true);
            assertFalse(romanceAllowed(v));
            v.m_6863_(false);
            VillagerCharacterData.save(v, VillagerCharacterData.createForRace("Frost Demon", "female"));
            assertFalse(romanceAllowed(v));
        }
    }

    @Test
    void startCleanupRemovesOnlyRetiredPack() throws Exception {
        Path balls = Path.of("dragonballs").toAbsolutePath();
        // The folder must not exist beforehand, so teardown deletes only what this test made.
        // Reverse path order removes files before their folders.
        assertFalse(Files.exists(balls));
        Files.createDirectories(balls.resolve("raga_balls/sub"));
        Files.writeString(balls.resolve("raga_balls/sub/ball.json"), "{}");
        Files.createDirectories(balls.resolve("shenron"));
        try {
            // Cleanup removes raga_balls with its nested contents but keeps the sibling shenron
            // folder.
            RetiredContentCleanup.removeLegacyRagaPack();
            assertFalse(Files.exists(balls.resolve("raga_balls")));
            assertTrue(Files.exists(balls.resolve("shenron")));
        } finally {
            try (var paths = Files.walk(balls)) {
                for (Path p : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
            }
        }
    }
}
