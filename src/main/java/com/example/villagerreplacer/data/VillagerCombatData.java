/*
 * Keeps one combat style per villager in its persistent data under KEY. The nested enum supplies
 * both the stored constant name and a readable label.
 */
package com.example.villagerreplacer.data;

import net.minecraft.world.entity.npc.Villager;

public final class VillagerCombatData {
	/**
	 * The stored value is the constant's name. A constant that is renamed or removed therefore
	 * fails valueOf in getType, and a new type is rolled.
	 */
	public static final String KEY="dmz_combat_type";
	public enum Type {
		BRAWLER("Brawler"),KI_BLASTER("Ki Blaster"),DEFENDER("Defender"),SUPPORT("Support");
		private final String displayName;
		Type(String displayName){this.displayName=displayName;}
		public String displayName(){return displayName;}
	}
	private VillagerCombatData(){}

	/** Picked by the villager's random source on first read, then kept. */
	public static Type getType(Villager npc){try{return Type.valueOf(npc.getPersistentData().m_128461_(KEY));}catch(Exception ignored){Type type=Type.values()[npc.m_217043_().m_188503_(Type.values().length)];npc.getPersistentData().m_128359_(KEY,type.name());return type;}}
}
