/*
 * Drives NPC chat against a local chat-model stub reached at URL. Messages leave the client
 * channel as NpcChatRequestPacket, and replies are read back as the player's received lines
 * prefixed with the villager name. Tests cover bundling of quick messages, fixed replies to
 * threats, apologies, teaching and orders, and the chat range. They also cover relaying through an
 * operator's client on a dedicated server, and direct service calls against several endpoints. The
 * config helper rewrites npc_ai_chat.json, and the endpoint test restores the default in finally.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.data.NpcDialogueService;
import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.NpcChatRequestPacket;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.Test;

class DialogueTest {
    static final String URL = "http://127.0.0.1:" + TestHost.CHAT_MODEL.port();

    static String say(ServerPlayer p, Villager v, String text) {
        // The returned line is whatever the player last received, which can be an older line if no
        // reply has come yet.
        NetworkHandler.CHANNEL.sendToServer(new NpcChatRequestPacket(v.m_19879_(), text));
        return TestHost.lastLine(p);
    }

    static long bobLines(ServerPlayer p) {
        return p.receivedLines().stream().filter(l -> l.startsWith("Bob: ")).count();
    }

    /**
     * Runs tick until done holds, and gives up after 15 seconds of wall time rather than after a
     * fixed number of ticks.
     */
    static void until(Runnable tick, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) tick.run();
    }

    static void config(String json) throws InterruptedException {
        // The short pause keeps consecutive writes apart in time. Every write pins version 5 and
        // turns automatic start off.
        Thread.sleep(20);
        TestHost.config("npc_ai_chat.json", "{\"configVersion\":5,\"autoStartOllama\":false," + json + "}");
    }

    static void restore() throws InterruptedException {
        config("\"provider\":\"ollama\",\"endpoint\":\"" + URL + "/api/chat\"");
    }

    @Test
    void quickMessagesGetOneBundledAiReply() {
        try (TestHost host = new TestHost("Alice")) {
            ServerPlayer alice = host.player(0);
            Villager bob = host.villager("Bob", "farmer", alice.m_20183_());
            // Two messages sent back to back get no reply at first. After the wait and five more
            // ticks there is exactly one reply, holding both texts joined, and the exchange adds
            // one heart.
            say(alice, bob, "Nice weather.");
            say(alice, bob, "Want to train?");
            assertFalse(TestHost.received(alice, "Bob:"));
            host.await(() -> TestHost.received(alice, "Bob:"));
            host.tick(5);
            assertEquals(1, bobLines(alice));
            assertEquals("Bob: Nice weather. Want to train?", TestHost.lastLine(alice));
            assertEquals(1, NpcRelationshipData.get(bob, alice.m_20148_()).hearts());
        }
    }

    @Test
    void threatsApologiesTeachingAndOrders() {
        try (TestHost host = new TestHost("Alice")) {
            ServerPlayer alice = host.player(0);
            Villager bob = host.villager("Bob", "farmer", alice.m_20183_());
            // A threat makes the player the villager's target. The apology and the child threat
            // each get a fixed line.
            assertEquals("Bob: *gets into a defensive pose* Back off. That's your only warning.", say(alice, bob, "I'm gonna kill you"));
            assertSame(alice, bob.m_5448_());
            assertEquals("Bob: I know you were joking, but don't threaten people like that.", say(alice, bob, "Sorry, I was joking"));
            assertTrue(say(alice, bob, "I will hurt your kids").contains("Don't threaten my child."));
            // After game time moves on by 1201 ticks, a further apology adds no line, and the
            // count stays at three.
            host.overworld.setGameTime(host.overworld.m_46467_() + 1201);
            assertEquals(3, bobLines(alice));
            say(alice, bob, "My bad, it was a joke");
            assertEquals(3, bobLines(alice));
            assertEquals("Bob: Which Ki technique did you want to teach me?", say(alice, bob, "I can teach you something"));
            assertEquals("Bob: ...I don't want to learn it yet. I need more training first.", say(alice, bob, "I'll teach you the Kamehameha"));
            // The dmz_personality value decides the follow order: STUBBORN refuses and leaves
            // dmz_following unset, while GULLIBLE agrees and sets it.
            bob.getPersistentData().m_128359_("dmz_personality", "STUBBORN");
            assertEquals("Bob: Why should I? You could kidnap me.", say(alice, bob, "Follow me"));
            assertFalse(bob.getPersistentData().m_128471_("dmz_following"));
            bob.getPersistentData().m_128359_("dmz_personality", "GULLIBLE");
            assertEquals("Bob: Uhm... okay?", say(alice, bob, "Let's go"));
            assertTrue(bob.getPersistentData().m_128471_("dmz_following"));
            assertEquals("Bob: Attack what? I don't see a threat nearby.", say(alice, bob, "Attack!"));
        }
    }

    @Test
    void serverChatKeepsRangeAndThreatsDropBundledText() throws InterruptedException {
        try (TestHost host = new TestHost("Alice")) {
            ServerPlayer alice = host.player(0);
            Villager near = host.villager("Bob", "farmer", alice.m_20183_());
            Villager far = host.villager("Carl", "farmer", alice.m_20183_().m_7918_(20, 0, 0));
            // A villager 20 blocks away gets no reply. For the near one, a greeting followed by a
            // threat yields only the threat's reply, and about two seconds of waiting and ticking
            // bring no bundled reply to the greeting.
            NpcChatRequestPacket.receiveServerMessage(alice, far, "I will kill you");
            assertFalse(TestHost.received(alice, "Carl:"));
            NpcChatRequestPacket.receiveServerMessage(alice, near, "Hello there.");
            NpcChatRequestPacket.receiveServerMessage(alice, near, "I will kill you");
            assertEquals(1, bobLines(alice));
            Thread.sleep(1600);
            host.tick(3);
            Thread.sleep(300);
            host.tick(3);
            assertEquals(1, bobLines(alice));
        }
    }

    @Test
    void relayThroughOperatorClientOnDedicatedServer() {
        // Passing true gives a dedicated server, with a client started for the joined player. Both
        // sides tick 25 times before the first message.
        MinecraftServer server = new MinecraftServer(true);
        server.start();
        try {
            ServerPlayer op = server.joinPlayer("Opal");
            Minecraft client = Minecraft.start(op);
            Villager bob = EntityType.f_20492_.m_20615_(server.m_129783_());
            bob.m_6593_(Component.m_237113_("Bob"));
            bob.m_6034_(op.m_20185_(), op.m_20186_(), op.m_20189_());
            server.m_129783_().m_7967_(bob);
            Runnable tick = () -> { server.tick(); client.tick(); };
            for (int i = 0; i < 25; i++) tick.run();
            say(op, bob, "Good morning.");
            // Before permission level 4, the reply does not repeat the message. After level 4 and
            // 200 more ticks, the reply is the text itself.
            until(tick, () -> TestHost.received(op, "Bob:"));
            assertFalse(TestHost.received(op, "Good morning."));
            op.setPermissionLevel(4);
            for (int i = 0; i < 200; i++) tick.run();
            say(op, bob, "Good evening.");
            until(tick, () -> bobLines(op) == 2);
            assertEquals("Bob: Good evening.", TestHost.lastLine(op));
        } finally {
            server.stop();
            Minecraft.stop();
        }
    }

    @Test
    void endpointsAndOfflineLines() throws InterruptedException {
        try {
            config("\"provider\":\"openai\",\"apiKey\":\"k\",\"endpoint\":\"" + URL + "/v1/chat/completions\"");
            // Text between asterisks is dropped from the reply: "Tell me *waves* more." becomes
            // "Tell me more."
            assertEquals("Tell me more.", NpcDialogueService.replyDirect("s", List.of(), "Tell me *waves* more."));
            config("\"provider\":\"ollama\",\"endpoint\":\"" + URL + "/missing\"");
            // An unknown path gives the fallback sentence with HTTP 404. With chat disabled, reply
            // gives a fixed line for "Who are you?". An unreachable port gives the unavailable
            // notice followed by family-related lines.
            assertTrue(NpcDialogueService.replyDirect("s", List.of(), "Hi").startsWith("I couldn't reach my thoughts just now. (AI HTTP 404"));
            config("\"enabled\":false,\"endpoint\":\"" + URL + "/api/chat\"");
            assertEquals("I'm still learning who I am through what happens here.", NpcDialogueService.reply("s", List.of(), "Who are you?"));
            config("\"provider\":\"ollama\",\"endpoint\":\"http://127.0.0.1:1/api/chat\"");
            assertEquals("I tried to answer, but my AI connection is unavailable. Family is important to me. I remember those who protect me.",
                    NpcDialogueService.replyDirect("s", List.of(), "Tell me about your family"));
        } finally {
            restore();
        }
    }
}
