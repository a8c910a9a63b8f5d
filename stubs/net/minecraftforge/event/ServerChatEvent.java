// Stand-in for Forge: a chat message from a player (cancelable: not broadcast).
package net.minecraftforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class ServerChatEvent extends Event {
    private final ServerPlayer player;
    private final String rawText;

    public ServerChatEvent(ServerPlayer player, String rawText) { this.player = player; this.rawText = rawText; }

    @Override public boolean isCancelable() { return true; }
    public ServerPlayer getPlayer() { return player; }
    public String getRawText() { return rawText; }
}
