// Stand-in for Forge: chooses which players a server-to-client packet goes to.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.LevelChunk;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> List.of(p));
    /**
     * Every player in the entity's level gets it, not only those tracking it as in Forge.
     */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(e -> playersIn(e.m_9236_()));
    /**
     * Likewise every player in the chunk's level.
     */
    public static final PacketDistributor<LevelChunk> TRACKING_CHUNK = new PacketDistributor<>(c -> playersIn(c.getLevel()));

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) { this.players = players; }

    public PacketTarget with(Supplier<T> s) { return new PacketTarget(players.apply(s.get())); }

    private static List<ServerPlayer> playersIn(Object level) {
        return level instanceof ServerLevel sl ? new ArrayList<>(sl.m_6907_()) : List.of();
    }

    public static class PacketTarget {
        private final List<ServerPlayer> players;
        PacketTarget(List<ServerPlayer> players) { this.players = players; }
        public List<ServerPlayer> players() { return players; }
    }
}
