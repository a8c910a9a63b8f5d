/*
 * Server handling of a player's request to start a pregnancy for a female villager NPC. On the
 * server thread, the handler silently drops requests that fail the entity, m_6162_, distance,
 * gender, breeding or pregnancy checks. It then checks marriage, the player's gender and race
 * compatibility, shows a message through m_5661_ on each failure, and only after all of these
 * calls VillagerPregnancyData.startWithPlayer.
 */
package com.example.villagerreplacer.network;

import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerPregnancyData;
import com.example.villagerreplacer.event.FamilyCreationEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;

public record ProduceVillagerPacket(int femaleId) {
    public static void encode(ProduceVillagerPacket msg, FriendlyByteBuf buf) { buf.writeInt(msg.femaleId); }
    public static ProduceVillagerPacket decode(FriendlyByteBuf buf) { return new ProduceVillagerPacket(buf.readInt()); }
    public static void handle(ProduceVillagerPacket msg, Supplier<NetworkEvent.Context> supplier) {
        var ctx = supplier.get();
        ctx.enqueueWork(() -> {
            var player = ctx.getSender(); if (player == null) return;
            var entity = player.m_284548_().m_6815_(msg.femaleId);
            // The id comes from the client; a non-Villager, or one for which m_6162_ is true, ends
            // the request with no message.
            if (!(entity instanceof Villager female) || female.m_6162_()) return;
            if (player.m_20280_(female) > 64) return;
            if (!"female".equals(VillagerCharacterData.get(female).getGender())) return;
            if (!VillagerCharacterData.canBreed(female)) return;
            if (!VillagerPregnancyData.canStart(female)) return;
            if (NpcRelationshipData.get(female, player.m_20148_()).status()
                != NpcRelationshipData.Status.MARRIED) {
                player.m_5661_(Component.m_237113_("You must be married before starting a family."), true);
                return;
            }
            // Gender comes from the player's StatsCapability; a player without that capability
            // counts as not male and is refused.
            boolean male = player.getCapability(StatsCapability.INSTANCE)
                .map(stats -> "male".equalsIgnoreCase(stats.getCharacter().getGender())).orElse(false);
            if (!male) {
                player.m_5661_(Component.m_237113_(
                    "This family option requires a male player and female NPC."), true);
                return;
            }
            // The player's race and the NPC's normalized display race must pass
            // FamilyCreationEvents.compatible before anything is started.
            String playerRace = VillagerCharacterData.playerRace(player);
            String npcRace = VillagerCharacterData.normalizeRace(
                VillagerCharacterData.displayRace(female));
            if (!FamilyCreationEvents.compatible(playerRace, npcRace)) {
                player.m_5661_(Component.m_237113_("These races cannot have a biological child together."), true);
                return;
            }
            // Reached only after every check above has passed.
            VillagerPregnancyData.startWithPlayer(female, player);
            player.m_5661_(Component.m_237113_(
                "You and " + female.m_7755_().getString() + " are starting a family."), true);
        });
        ctx.setPacketHandled(true);
    }
}
