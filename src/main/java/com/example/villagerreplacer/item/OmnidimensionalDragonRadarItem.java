/*
 * Builds a list of block positions from tracked dimension data plus block entities in nearby
 * chunks, and sends it to one server player as an OmniRadarPacket. Both entry points go through
 * sendScan. The periodic hook m_6883_ sends silently, while m_7203_ also shows a count and the
 * nearest distance. scan merges both sources into a HashSet, so a position found both ways is
 * listed once.
 */
package com.example.villagerreplacer.item;

import com.example.villagerreplacer.data.NamekDragonBallDimensionData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.OmniRadarPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public final class OmnidimensionalDragonRadarItem extends Item {
    public OmnidimensionalDragonRadarItem() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Silent rescan every 10 ticks while held in either hand
        if (!(entity instanceof ServerPlayer player) || !(selected || player.m_21206_() == stack) || player.f_19797_ % 10 != 0) return;
        // Scans only when the entity is a ServerPlayer, the stack is selected or is the stack
        // player.m_21206_() returns, and f_19797_ is a multiple of 10.
        sendScan(player, false);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player user, InteractionHand hand) {
        ItemStack stack = user.m_21120_(hand);
        // Only server-side players trigger a scan; on any other side the held stack is still
        // returned through m_19096_.
        if (user instanceof ServerPlayer player) sendScan(player, true);
        return InteractionResultHolder.m_19096_(stack);
    }

    private static void sendScan(ServerPlayer player, boolean announce) {
        ServerLevel level = player.m_284548_();
        List<BlockPos> positions = scan(level, player);
        // The packet carries the level's id as a string alongside the positions, and
        // PacketDistributor.PLAYER addresses it to this player alone.
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OmniRadarPacket(level.m_46472_().m_135782_().toString(), positions));
        if (!announce) return;
        if (positions.isEmpty()) player.m_5661_(Component.m_237113_("No Dragon Ball signals detected in this dimension."), true);
        else {
            // Picks the position with the smallest m_123331_ to the player's block position. The
            // orElse fallback is only reachable on an empty list, which the branch above already
            // handles.
            BlockPos nearest = positions.stream().min(Comparator.comparingDouble(pos -> pos.m_123331_(player.m_20183_()))).orElse(positions.get(0));
            // m_123331_ is used as a squared distance, so its square root is truncated to whole
            // blocks; for example, a squared value of 50 gives 7.
            int distance = (int) Math.sqrt(nearest.m_123331_(player.m_20183_()));
            player.m_5661_(Component.m_237113_(positions.size() + " signal(s) detected. Nearest: " + distance + " blocks away."), true);
        }
    }

    private static List<BlockPos> scan(ServerLevel level, ServerPlayer player) {
        Set<BlockPos> found = new HashSet<>();

        NamekDragonBallDimensionData tracked = NamekDragonBallDimensionData.forPlayer(level, player);
        // Tracked positions are stored packed into longs and are used only while the data reports
        // active. They are added regardless of their distance from the player.
        if (tracked.active()) for (long packed : tracked.positions()) found.add(BlockPos.m_122022_(packed));

        // Search block entities in loaded chunks within 12 chunks of the player
        int centerX = player.m_146902_().f_45578_;
        int centerZ = player.m_146902_().f_45579_;
        // Covers a 25 by 25 square of chunks centred on the player's chunk, which is 625 lookups
        // per scan.
        for (int cz = centerZ - 12; cz <= centerZ + 12; cz++) {
            for (int cx = centerX - 12; cx <= centerX + 12; cx++) {
                LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                // A chunk for which m_7131_ returns null adds nothing, so positions there can only
                // come from the tracked data.
                if (chunk == null) continue;

                chunk.m_62954_().forEach((pos, blockEntity) -> {
                    ResourceLocation id = ForgeRegistries.BLOCKS.getKey(blockEntity.m_58900_().m_60734_());
                    if (isDragonBall(id)) found.add(pos.m_7949_());
                });
            }
        }
        // List order follows HashSet iteration and is not sorted by distance.
        return new ArrayList<>(found);
    }

    private static boolean isDragonBall(ResourceLocation id) {
        if (id == null) return false;
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        // Only the path is checked, so the namespace is ignored. Any path containing dragon_ball,
        // dragonball or dball matches, which also covers every name the regex accepts; for
        // example, player_dragon_ball_3 and dball_star both match.
        return path.matches("player_dragon_ball_[1-7]") || path.contains("dragon_ball") || path.contains("dragonball") || path.contains("dball");
    }
}
