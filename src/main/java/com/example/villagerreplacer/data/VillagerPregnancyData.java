/*
 * Marks a villager as pregnant by a player. It stores a flag, the father's UUID and profile name,
 * and the level's game time in the villager's persistent data.
 */
package com.example.villagerreplacer.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerPregnancyData {
	/**
	 * Keys under which the pregnancy state lives. Nothing in this class clears them once
	 * startWithPlayer sets them.
	 */
	public static final String PREGNANT="dmz_pregnant";
	public static final String FATHER="dmz_pregnancy_father";
	public static final String FATHER_NAME="dmz_pregnancy_father_name";
	public static final String START="dmz_pregnancy_start";
	private VillagerPregnancyData(){}

	/**
	 * Only the flag is checked, and a missing boolean reads as false, so a fresh villager can
	 * start.
	 */
	public static boolean canStart(Villager npc){return !npc.getPersistentData().m_128471_(PREGNANT);}
	/** Records the father's id and name and the game time the pregnancy began. */
	public static void startWithPlayer(Villager npc,ServerPlayer father){CompoundTag data=npc.getPersistentData();data.m_128379_(PREGNANT,true);data.m_128362_(FATHER,father.m_20148_());data.m_128359_(FATHER_NAME,father.m_36316_().getName());data.m_128356_(START,npc.m_9236_().m_46467_());}
}
