// Example host: does the game host's part for the villager_replacer mod on the stand-in server, and no more.
package example;

import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.NpcChatRequestPacket;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;
import standin.chatmodel.ChatModelServer;

/**
 * Starts the stand-in server with the mod, a client for the first named player and the stand-in
 * chat-model server, then reads commands from standard input (see README).
 */
public final class ExampleHost {
    /**
     * Each row is a name and a profession name. The row index also sets where the villager stands:
     * row 0 is placed 2 blocks past spawn on the first coordinate, row 1 at 3 and row 2 at 4, all
     * 2 blocks along the third.
     */
    private static final String[][] VILLAGERS = {{"Ana", "mason"}, {"Ben", "cleric"}, {"Cleo", "librarian"}};

    public static void main(String[] args) throws Exception {
        // With no arguments the players are Alice and Bob. The first name in the list is the only
        // one given a client.
        List<String> names = args.length == 0 ? List.of("Alice", "Bob") : List.of(args);
        // The chat config is pointed at this server's port before the mod is loaded, so the mod
        // finds the new endpoint once it starts.
        ChatModelServer chatModel = ChatModelServer.start(0);
        pointChatConfigAt(chatModel.port());
        ModLoader.load(true);
        MinecraftServer server = new MinecraftServer(false);
        server.start();
        // Insertion order is kept, so players print in join order. printed holds how many of each
        // player's received lines have already been echoed, starting at 0.
        Map<String, ServerPlayer> players = new LinkedHashMap<>();
        Map<String, Integer> printed = new LinkedHashMap<>();
        for (String name : names) {
            players.put(name, server.joinPlayer(name));
            printed.put(name, 0);
        }
        // Only this player has a client, which is why talk refuses every other player.
        Minecraft.start(players.get(names.get(0)));
        ServerLevel overworld = server.m_129783_();
        for (int i = 0; i < VILLAGERS.length; i++) {
            Villager villager = EntityType.f_20492_.m_20615_(overworld);
            villager.m_6593_(Component.m_237113_(VILLAGERS[i][0]));
            villager.setProfessionName(VILLAGERS[i][1]);
            villager.m_6034_(overworld.m_220360_().m_123341_() + 2 + i, overworld.m_220360_().m_123342_(), overworld.m_220360_().m_123343_() + 2);
            overworld.m_7967_(villager);
        }
        System.out.println("Players " + names + " joined; villagers Ana (mason), Ben (cleric) and Cleo (librarian) stand near spawn.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // The commands are quit, tick [n], server /command, <player> /command, <player> talk
        // <villager> <text> and <player> <chat text>. Blank lines are skipped, and the end of
        // input stops the loop just as quit does.
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            // The limit of 2 keeps the rest of the line whole. For example, "Alice talk Ana hi
            // there" splits into "Alice" and "talk Ana hi there".
            String[] parts = line.split(" ", 2);
            if (parts[0].equals("tick")) {
                // Each step ticks the server and then the client, 50 ms apart, so "tick 20" takes
                // about one second.
                int n = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 1;
                for (int t = 0; t < n; t++) {
                    server.tick();
                    Minecraft.m_91087_().tick();
                    Thread.sleep(50L);
                }
            } else if (parts[0].equals("server") && parts.length > 1 && parts[1].startsWith("/")) {
                // The server console, as DragonMineZ runs the commands of a granted command wish.
                server.m_129892_().m_230957_(server.m_129893_(), parts[1].substring(1));
            } else {
                // An unknown first word is reported, and the line does nothing.
                ServerPlayer player = players.get(parts[0]);
                String rest = parts.length > 1 ? parts[1] : "";
                if (player == null) System.out.println("[host] no player named " + parts[0]);
                else if (rest.startsWith("/")) server.runCommand(player, rest.substring(1));
                else if (rest.startsWith("talk ")) talk(player, rest.substring(5), overworld);
                else server.chat(player, rest);
            }
            // Server work that was handed back to the game thread runs on the next tick.
            server.tick();
            for (Map.Entry<String, ServerPlayer> entry : players.entrySet()) {
                List<String> lines = entry.getValue().receivedLines();
                for (int i = printed.get(entry.getKey()); i < lines.size(); i++)
                    System.out.println("[" + entry.getKey() + "] " + lines.get(i));
                printed.put(entry.getKey(), lines.size());
            }
        }
        server.stop();
        chatModel.stop();
    }

    /**
     * rest is "<villager name> <text>". For example, "Ana hello there" gives the name "Ana" and
     * the text "hello there".
     */
    private static void talk(ServerPlayer player, String rest, ServerLevel level) {
        String[] parts = rest.split(" ", 2);
        // The request goes out through the client's channel, so it can only come from the player
        // that has the client.
        if (!player.isLocal()) {
            System.out.println("[host] only the first player has a client");
            return;
        }
        List<Entity> found = new ArrayList<>();
        // The name match ignores case, and the first match found is the one spoken to.
        for (Entity entity : level.m_8583_())
            if (entity instanceof Villager && entity.m_7755_().getString().equalsIgnoreCase(parts[0])) found.add(entity);
        // A missing villager and missing text both print the same usage line.
        if (found.isEmpty() || parts.length < 2) System.out.println("[host] usage: <player> talk <villager name> <text>");
        else NetworkHandler.CHANNEL.sendToServer(new NpcChatRequestPacket(found.get(0).m_19879_(), parts[1]));
    }

    /** Points config/villager_replacer/npc_ai_chat.json at the stand-in chat-model server. */
    private static void pointChatConfigAt(int port) throws Exception {
        // The file sits under the config directory in a villager_replacer folder, and the folder
        // is created if it is missing.
        Path file = FMLPaths.CONFIGDIR.get().resolve("villager_replacer").resolve("npc_ai_chat.json");
        Files.createDirectories(file.getParent());
        // Any settings already in the file are kept. Only the four keys below are overwritten.
        JsonObject config = Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : new JsonObject();
        config.addProperty("configVersion", 5);
        config.addProperty("provider", "ollama");
        config.addProperty("autoStartOllama", false);
        // The endpoint is the local server's chat path on the given port.
        config.addProperty("endpoint", "http://127.0.0.1:" + port + "/api/chat");
        Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(config));
    }
}
