/*
 * Keeps each villager's conversation history with each player in its persistent data, under ROOT,
 * as a list of role/text compounds named by the player's UUID string. get turns that list into
 * Message records, oldest first. add reads the list, appends a turn with null turned into "",
 * keeps only the newest configured number of entries and writes the whole compound back under
 * ROOT. A memory size of 0 or less stores nothing at all.
 */
package com.example.villagerreplacer.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.npc.Villager;

public final class NpcDialogueMemory {
	public static final String ROOT="dmz_dialogue_memory";
	public record Message(String role,String text) {}
	private NpcDialogueMemory(){}

	/** Oldest first, one list per player. */
	public static List<Message> get(Villager npc,UUID player){ListTag list=npc.getPersistentData().m_128469_(ROOT).m_128437_(player.toString(),10);List<Message> out=new ArrayList<>();for(int i=0;i<list.size();i++){CompoundTag m=list.m_128728_(i);out.add(new Message(m.m_128461_("role"),m.m_128461_("text")));}return out;}
	/**
	 * Only the newest NpcDialogueConfig.memoryMessages entries are kept, e.g. with 12 the 13th add
	 * drops the oldest.
	 */
	public static void add(Villager npc,UUID player,String role,String text){List<Message> messages=get(npc,player);messages.add(new Message(role==null?"":role,text==null?"":text));int keep=Math.max(0,NpcDialogueConfig.get().memoryMessages);ListTag list=new ListTag();for(Message m:messages.subList(Math.max(0,messages.size()-keep),messages.size())){CompoundTag e=new CompoundTag();e.m_128359_("role",m.role());e.m_128359_("text",m.text());list.add(e);}CompoundTag root=npc.getPersistentData().m_128469_(ROOT);root.m_128365_(player.toString(),list);npc.getPersistentData().m_128365_(ROOT,root);}
}
