/*
 * Tracks how much a villager likes other villagers, as a list of id/name/points compounds under
 * ROOT in its persistent data. add rebuilds that list: it adds amount to the entry whose id
 * matches the other villager, or appends a new entry with amount as its points. all reads the
 * entries back as Friend records.
 */
package com.example.villagerreplacer.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.npc.Villager;

public final class NpcFriendshipData {
	public static final String ROOT="dmz_friendships";
	/**
	 * status is not stored. It is worked out from points each time all is called.
	 */
	public record Friend(UUID id,String name,int points,String status) {}
	private NpcFriendshipData(){}

	/** Raises from's points for to, and refreshes the name it knows to by. */
	public static void add(Villager from,Villager to,int amount){ListTag old=from.getPersistentData().m_128437_(ROOT,10);ListTag list=new ListTag();boolean found=false;for(int i=0;i<old.size();i++){CompoundTag e=old.m_128728_(i);if(e.m_128403_("id")&&e.m_128342_("id").equals(to.m_20148_())){e.m_128405_("points",e.m_128451_("points")+amount);e.m_128359_("name",to.m_7755_().getString());found=true;}list.add(e);}if(!found){CompoundTag e=new CompoundTag();e.m_128362_("id",to.m_20148_());e.m_128359_("name",to.m_7755_().getString());e.m_128405_("points",amount);list.add(e);}from.getPersistentData().m_128365_(ROOT,list);}
	/**
	 * Entries without an id are skipped. For example, 35 points reads as Friend, and 100 points
	 * reads as Best Friend.
	 */
	public static List<Friend> all(Villager npc){ListTag list=npc.getPersistentData().m_128437_(ROOT,10);List<Friend> out=new ArrayList<>();for(int i=0;i<list.size();i++){CompoundTag e=list.m_128728_(i);if(!e.m_128403_("id"))continue;int points=e.m_128451_("points");out.add(new Friend(e.m_128342_("id"),e.m_128461_("name"),points,status(points)));}return out;}
	/** Under 20 Acquaintance, under 50 Friend, under 100 Close Friend, else Best Friend. */
	private static String status(int points){return points<20?"Acquaintance":points<50?"Friend":points<100?"Close Friend":"Best Friend";}
}
