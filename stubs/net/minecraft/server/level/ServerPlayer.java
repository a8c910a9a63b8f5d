// Stand-in for the Minecraft game host: ServerPlayer (keeps every line and packet it is sent; host-side actions).
package net.minecraft.server.level;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private final List<String> lines = new ArrayList<>();
    private final List<Object> packets = new ArrayList<>();
    private boolean local;
    private int permission;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        f_8924_ = server;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    public PlayerAdvancements m_8960_() { return advancements; }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        Level from = m_9236_();
        if (from != level) from.removeEntity(this);
        m_7678_(x, y, z, yRot, xRot);
        if (from != level) level.m_7967_(this);
    }

    @Override public void m_213846_(Component msg) { lines.add(msg.getString()); }
    @Override public void m_5661_(Component msg, boolean actionBar) { lines.add(msg.getString()); }
    @Override public boolean m_20310_(int level) { return permission >= level; }

    /** Host side: chat and action-bar lines shown to this player, in order, as plain text. */
    public List<String> receivedLines() { return lines; }
    /** Host side: packets sent to this player while it is not the local client's. */
    public List<Object> receivedPackets() { return packets; }
    public boolean isLocal() { return local; }
    public void setLocal(boolean local) { this.local = local; }
    public void setPermissionLevel(int level) { permission = level; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(f_8924_, this, permission, false); }

    /** Host side: right-click on a block face with the main hand. */
    public void useItemOn(BlockPos pos, Direction face) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, InteractionHand.MAIN_HAND, pos, face))) return;
        ItemStack held = m_21120_(InteractionHand.MAIN_HAND);
        if (held.m_41720_() instanceof BlockItem item) item.place(m_9236_(), pos.m_121945_(face), this, held);
    }

    /** Host side: right-click in the air with that hand. */
    public void useItem(InteractionHand hand) { m_21120_(hand).m_41720_().m_7203_(m_9236_(), this, hand); }

    /**
     * Host side: breaks the block unless the BreakEvent is cancelled. Out of creative mode it drops what the
     * block's loot table (data/<namespace>/loot_tables/blocks/<path>.json on the classpath) names: each roll
     * of each pool drops one of the pool's item entries, at random (weights and conditions are not modelled).
     * A block without a table drops nothing.
     */
    public void breakBlock(BlockPos pos) {
        Level level = m_9236_();
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_());
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), this))) return;
        level.m_7471_(pos, false);
        InputStream table = id == null || m_7500_() ? null : ServerPlayer.class.getClassLoader().getResourceAsStream(
                "data/" + id.m_135827_() + "/loot_tables/blocks/" + id.m_135815_() + ".json");
        if (table == null) return;
        JsonObject loot = JsonParser.parseReader(new InputStreamReader(table, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement pool : loot.has("pools") ? loot.getAsJsonArray("pools") : new JsonArray()) {
            List<Item> items = new ArrayList<>();
            for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries"))
                if ("minecraft:item".equals(entry.getAsJsonObject().get("type").getAsString()))
                    items.add(ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(entry.getAsJsonObject().get("name").getAsString())));
            int rolls = pool.getAsJsonObject().has("rolls") ? pool.getAsJsonObject().get("rolls").getAsInt() : 1;
            for (int roll = 0; roll < rolls && !items.isEmpty(); roll++) {
                Item drop = items.get(level.f_46441_.m_188503_(items.size()));
                if (drop == null) continue;
                ItemEntity entity = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, new ItemStack(drop));
                entity.m_32060_();
                level.m_7967_(entity);
            }
        }
    }

    /** Host side: right-click on an entity. */
    public void interactOn(Entity target, InteractionHand hand) {
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
    }
}
