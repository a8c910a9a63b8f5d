package com.example.villagerreplacer.data;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

public final class NpcPersonalityData {
	public static final String KEY="dmz_personality";
	public enum Type { FRIENDLY, STUBBORN, CAUTIOUS, GULLIBLE }
	private NpcPersonalityData(){}

	/** Picked by the villager's random source on first read, then kept. */
	public static Type get(Villager npc){try{return Type.valueOf(npc.getPersistentData().m_128461_(KEY));}catch(Exception ignored){Type type=Type.values()[npc.m_217043_().m_188503_(Type.values().length)];npc.getPersistentData().m_128359_(KEY,type.name());return type;}}
	/**
	 * A married or engaged player is always obeyed. Others need hearts of at least 0, 50, 100 or
	 * 250 (gullible, friendly, cautious, stubborn), doubled for a dangerous order.
	 */
	public static boolean obeys(Villager npc,ServerPlayer player,boolean dangerous){NpcRelationshipData.State state=NpcRelationshipData.get(npc,player.m_20148_());if(state.status()==NpcRelationshipData.Status.MARRIED||state.status()==NpcRelationshipData.Status.ENGAGED)return true;int needed=switch(get(npc)){case GULLIBLE->0;case FRIENDLY->50;case CAUTIOUS->100;case STUBBORN->250;};return state.hearts()>=(dangerous?needed*2:needed);}
}
