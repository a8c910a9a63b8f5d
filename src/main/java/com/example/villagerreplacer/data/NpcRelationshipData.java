/*
 * Keeps each NPC's hearts and status toward each player in the villager's persistent data, one
 * compound per player UUID under ROOT. get reads without creating an entry, while add and status
 * create it, write the change back through save and return a fresh read. Helpers also score gifts,
 * decide romance eligibility and find the nearest hostile player.
 */
package com.example.villagerreplacer.data;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;

public final class NpcRelationshipData {
	public static final String ROOT="dmz_player_relationships";
	public static final int ENGAGED_HEARTS=500;
	public static final int MARRIED_HEARTS=1000;
	public enum Status { NEUTRAL, RIVAL, ENGAGED, MARRIED }
	public record State(int hearts,Status status) {}
	private NpcRelationshipData(){}

	/**
	 * With create set, a missing player entry is inserted and the root stored back, so later
	 * writes land in saved data.
	 */
	private static CompoundTag entry(Villager npc,UUID player,boolean create){CompoundTag root=npc.getPersistentData().m_128469_(ROOT);String key=player.toString();CompoundTag value=root.m_128469_(key);if(create&&!root.m_128441_(key)){root.m_128365_(key,value);npc.getPersistentData().m_128365_(ROOT,root);}return value;}
	/**
	 * A missing or unknown status name falls back to NEUTRAL through the caught exception. add
	 * clamps hearts to -1000..1000: 990 plus 25 stores 1000, and -995 minus 10 stores -1000.
	 */
	private static void save(Villager npc,UUID player,CompoundTag value){CompoundTag root=npc.getPersistentData().m_128469_(ROOT);root.m_128365_(player.toString(),value);npc.getPersistentData().m_128365_(ROOT,root);}public static State get(Villager npc,UUID player){CompoundTag e=entry(npc,player,false);Status status;try{status=Status.valueOf(e.m_128461_("status"));}catch(Exception ignored){status=Status.NEUTRAL;}return new State(e.m_128451_("hearts"),status);}public static State add(Villager npc,UUID player,int amount){CompoundTag e=entry(npc,player,true);e.m_128405_("hearts",Math.max(-1000,Math.min(1000,e.m_128451_("hearts")+amount)));save(npc,player,e);return get(npc,player);}public static State status(Villager npc,UUID player,Status status){CompoundTag e=entry(npc,player,true);e.m_128359_("status",status.name());save(npc,player,e);return get(npc,player);}
	/**
	 * Blocked for races whose normalized name contains "namek" or "frost", and whenever m_6162_ is
	 * true.
	 */
	public static boolean romanceAllowed(Villager npc){String race=VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(npc)).toLowerCase(Locale.ROOT);return !race.contains("namek")&&!race.contains("frost")&&!npc.m_6162_();}
	/**
	 * Rarity gives 5, 12, 25 or 50 points, plus 5 when m_41614_ is true, so a rare stack with it
	 * scores 30.
	 */
	public static int giftValue(ItemStack stack){if(stack.m_41619_())return 0;int value=switch(stack.m_41791_()){case COMMON->5;case UNCOMMON->12;case RARE->25;case EPIC->50;};if(stack.m_41614_())value+=5;return value;}
	/**
	 * Picks the nearest player with negative hearts whose m_20280_ value is below 32*32; zero
	 * hearts is not a rival, and a non-server level gives null.
	 */
	public static ServerPlayer rivalTarget(Villager npc){if(!(npc.m_9236_() instanceof ServerLevel level))return null;ServerPlayer best=null;double distance=32*32;for(ServerPlayer player:level.m_6907_()){State state=get(npc,player.m_20148_());if(state.hearts()>=0)continue;double d=npc.m_20280_(player);if(d<distance){best=player;distance=d;}}return best;}
}
