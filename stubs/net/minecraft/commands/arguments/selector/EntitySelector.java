// Stand-in for the Minecraft game host: EntitySelector (a player named in a command, resolved when the command runs).
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String playerName;

    public EntitySelector(String playerName) { this.playerName = playerName; }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getServer().m_6846_().m_11255_(playerName);
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }
}
