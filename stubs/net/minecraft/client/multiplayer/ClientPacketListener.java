// Stand-in for the Minecraft game host: the client's connection to the (integrated) server.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
    public ClientPacketListener() {}
}
