/*
 * Builds the mod's single SimpleChannel and registers every packet type on it with its encode,
 * decode and handle functions. A message travels under a numeric id, so both sides have to
 * register the same types in the same order. The channel also refuses a peer whose protocol string
 * differs.
 */
package com.example.villagerreplacer.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's one channel. Client and server must run the same protocol version.
 */
public final class NetworkHandler {
    /**
     * The client and server acceptance predicates both compare against this string. Changing a
     * packet's wire format without changing it lets sides that disagree on the format connect.
     */
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("villager_replacer", "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    public static void register() {
        // Ids are handed out in call order starting at 0. Inserting or reordering a line shifts
        // every later id.
        int id = 0;
        CHANNEL.registerMessage(id++, ClientAiRelayRequestPacket.class, ClientAiRelayRequestPacket::encode, ClientAiRelayRequestPacket::decode, ClientAiRelayRequestPacket::handle);
        CHANNEL.registerMessage(id++, ClientAiRelayResponsePacket.class, ClientAiRelayResponsePacket::encode, ClientAiRelayResponsePacket::decode, ClientAiRelayResponsePacket::handle);
        CHANNEL.registerMessage(id++, ClientAiRelayStatusPacket.class, ClientAiRelayStatusPacket::encode, ClientAiRelayStatusPacket::decode, ClientAiRelayStatusPacket::handle);
        CHANNEL.registerMessage(id++, CorpseAppearancePacket.class, CorpseAppearancePacket::encode, CorpseAppearancePacket::decode, CorpseAppearancePacket::handle);
        CHANNEL.registerMessage(id++, NpcChatRequestPacket.class, NpcChatRequestPacket::encode, NpcChatRequestPacket::decode, NpcChatRequestPacket::handle);
        CHANNEL.registerMessage(id++, ProduceVillagerPacket.class, ProduceVillagerPacket::encode, ProduceVillagerPacket::decode, ProduceVillagerPacket::handle);
        CHANNEL.registerMessage(id++, NpcChatResponsePacket.class, NpcChatResponsePacket::encode, NpcChatResponsePacket::decode, NpcChatResponsePacket::handle);
        CHANNEL.registerMessage(id++, DragonBallScalePacket.class, DragonBallScalePacket::encode, DragonBallScalePacket::decode, DragonBallScalePacket::handle);
        CHANNEL.registerMessage(id++, OmniRadarPacket.class, OmniRadarPacket::encode, OmniRadarPacket::decode, OmniRadarPacket::handle);
        CHANNEL.registerMessage(id++, VillagerReplacerClientSync.class, VillagerReplacerClientSync::encode, VillagerReplacerClientSync::decode, VillagerReplacerClientSync::handle);
        // This is the last id, 10. Adding new messages after it keeps the earlier ids unchanged.
        CHANNEL.registerMessage(id++, DragonBallCreationPacket.class, DragonBallCreationPacket::encode, DragonBallCreationPacket::decode, DragonBallCreationPacket::handle);
    }

    private NetworkHandler() {}
}
