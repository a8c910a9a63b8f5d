// Stand-in for the Minecraft game host: CommandSourceStack (who runs a command: server, optional player, permission).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permission;
    private final boolean suppressed;
    private final ServerLevel level;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permission, boolean suppressed) {
        this(server, player, permission, suppressed, null);
    }

    private CommandSourceStack(MinecraftServer server, ServerPlayer player, int permission, boolean suppressed, ServerLevel level) {
        this.server = server;
        this.player = player;
        this.permission = permission;
        this.suppressed = suppressed;
        this.level = level;
    }

    public CommandSourceStack m_81324_() { return new CommandSourceStack(server, player, permission, true, level); }
    public CommandSourceStack m_81325_(int level) { return new CommandSourceStack(server, player, level, suppressed, this.level); }
    /** withLevel: the same source acting in that level. */
    public CommandSourceStack m_81327_(ServerLevel level) { return new CommandSourceStack(server, player, permission, suppressed, level); }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public MinecraftServer getServer() { return server; }
    /** hasPermission: true when the source has at least this operator permission level. */
    public boolean m_6761_(int level) { return permission >= level; }
    public ServerLevel level() { return level != null ? level : player != null ? player.m_284548_() : server.m_129783_(); }

    /** Shows a failure to the player behind this source (chat line), unless output is suppressed. */
    public void sendFailure(String message) {
        if (player != null && !suppressed) player.m_213846_(Component.m_237113_(message));
    }
}
