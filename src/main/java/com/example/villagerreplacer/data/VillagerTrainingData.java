/*
 * Reads and writes a villager's learned skills, owned forms and HUD form slots in its persistent
 * data. Skills are a list of compound entries matched by their "id" string. Forms are nested
 * compounds of boolean flags.
 */
package com.example.villagerreplacer.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerTrainingData {
	public static final String SKILLS="dmz_skills";
	public static final String FORMS="dmz_forms";
	/**
	 * addSkill stores each field in the entry compound: power as a float, and ki and cooldown as
	 * ints.
	 */
	public record Skill(String id,String name,String description,float power,int ki,int cooldown) {}
	private VillagerTrainingData(){}

	/**
	 * Scans the list of compound tags (NBT type 10) in order. A missing list reads as empty, so
	 * the result is false.
	 */
	public static boolean hasSkill(Villager npc,String id){ListTag list=npc.getPersistentData().m_128437_(SKILLS,10);for(int i=0;i<list.size();i++)if(list.m_128728_(i).m_128461_("id").equals(id))return true;return false;}
	/** A skill already known by id is not added twice. */
	public static void addSkill(Villager npc,Skill skill){if(hasSkill(npc,skill.id()))return;ListTag list=npc.getPersistentData().m_128437_(SKILLS,10);CompoundTag e=new CompoundTag();e.m_128359_("id",skill.id());e.m_128359_("name",skill.name());e.m_128359_("description",skill.description());e.m_128350_("power",skill.power());e.m_128405_("ki",skill.ki());e.m_128405_("cooldown",skill.cooldown());list.add(e);npc.getPersistentData().m_128365_(SKILLS,list);}
	/** Owned forms are kept per skill group: dmz_forms/{group}/{id} = true. */
	public static boolean hasForm(Villager npc,String group,String id){return npc.getPersistentData().m_128469_(FORMS).m_128469_(group).m_128471_(id);}
	/** HUD slots 1 to 3; an empty slot reads "". */
	public static String hudForm(Villager npc,int slot){return npc.getPersistentData().m_128461_("dmz_hud_form_"+slot);}
	/**
	 * Uses the same slot numbers as hudForm, read from "dmz_hud_group_" plus the slot. An unset
	 * slot reads as an empty string.
	 */
	public static String hudGroup(Villager npc,int slot){return npc.getPersistentData().m_128461_("dmz_hud_group_"+slot);}
}
