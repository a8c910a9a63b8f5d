package com.example.villagerreplacer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.fml.ModLoader;
import standin.chatmodel.ChatModelServer;

/**
 * The host's part for tests: the mod and the stand-in mods loaded once per JVM with a client, a
 * config folder in a temporary directory, the stand-in chat model, and a fresh server per test.
 */
public final class TestHost implements AutoCloseable {
    public static final Path GAME_DIR;
    public static final ChatModelServer CHAT_MODEL;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("villager_replacer_test");
            System.setProperty("villager_replacer.gameDir", GAME_DIR.toString());
            CHAT_MODEL = ChatModelServer.start(0);
            config("npc_ai_chat.json", "{\"configVersion\":5,\"provider\":\"ollama\",\"autoStartOllama\":false,"
                    + "\"endpoint\":\"http://127.0.0.1:" + CHAT_MODEL.port() + "/api/chat\"}");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ModLoader.load(true);
    }

    public final MinecraftServer server = new MinecraftServer(false);
    public final ServerLevel overworld = server.m_129783_();
    public final List<ServerPlayer> players = new ArrayList<>();

    /** Starts a server, joins the named players and opens the client for the first one. */
    public TestHost(String... names) {
        server.start();
        for (String name : names) players.add(server.joinPlayer(name));
        if (!players.isEmpty()) Minecraft.start(players.get(0));
    }

    public ServerPlayer player(int index) {
        return players.get(index);
    }

    public Villager villager(String name, String profession, BlockPos pos) {
        Villager villager = EntityType.f_20492_.m_20615_(overworld);
        villager.m_6593_(Component.m_237113_(name));
        villager.setProfessionName(profession);
        villager.m_6034_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
        overworld.m_7967_(villager);
        return villager;
    }

    /** Runs n server ticks, each followed by a client tick. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            Minecraft.m_91087_().tick();
        }
    }

    /** Ticks until the condition holds (AI replies arrive from other threads), or fails after 15 s. */
    public void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            tick(1);
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public int command(ServerPlayer player, String command) {
        return server.runCommand(player, command);
    }

    /** Runs a command from the server console, as DragonMineZ does for a granted command wish. */
    public int grant(String command) {
        return server.m_129892_().m_230957_(server.m_129893_(), command);
    }

    public static String lastLine(ServerPlayer player) {
        List<String> lines = player.receivedLines();
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }

    public static boolean received(ServerPlayer player, String part) {
        return player.receivedLines().stream().anyMatch(line -> line.contains(part));
    }

    /** Writes config/villager_replacer/&lt;name&gt; (the config classes reload a changed file). */
    public static void config(String name, String json) {
        try {
            Path file = GAME_DIR.resolve("config").resolve("villager_replacer").resolve(name);
            Files.createDirectories(file.getParent());
            Files.writeString(file, json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
        server.stop();
        Minecraft.stop();
    }
}
