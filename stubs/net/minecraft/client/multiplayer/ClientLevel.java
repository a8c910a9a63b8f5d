// Stand-in for the Minecraft game host: ClientLevel (client view sharing a server level's blocks, block entities, entities and time).
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ServerLevel mirror) { super(mirror.m_46472_(), true, mirror); }

    /** The shared state is already ticked by the server level. */
    @Override public void tick() {}
}
