package com.example.villagerreplacer.data;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.registries.ForgeRegistries;

public final class VillagerCivilizationData {
	public static final String JOB="dmz_job";
	public static final String HOME="dmz_home";
	private VillagerCivilizationData(){}

	/**
	 * Job and home are each stored once and then kept. The job is the vanilla profession of the
	 * same name (a mason stays MASON), and any other profession is CIVILIAN.
	 */
	public static void initialize(Villager npc){CompoundTag data=npc.getPersistentData();if(!data.m_128441_(JOB)){VillagerJob job=VillagerJob.CIVILIAN;ResourceLocation id=ForgeRegistries.VILLAGER_PROFESSIONS.getKey(npc.m_7141_().m_35571_());String profession=id==null?null:id.m_135815_();for(VillagerJob j:VillagerJob.values())if(profession!=null&&j.name().equals(profession.trim().toUpperCase(Locale.ROOT)))job=j;data.m_128359_(JOB,job.name());}if(!data.m_128441_(HOME))data.m_128356_(HOME,npc.m_20183_().m_121878_());}
	public static VillagerJob getJob(Villager npc){try{return VillagerJob.valueOf(npc.getPersistentData().m_128461_(JOB));}catch(Exception ignored){return VillagerJob.CIVILIAN;}}
	public static BlockPos getHome(Villager npc){CompoundTag data=npc.getPersistentData();return data.m_128441_(HOME)?BlockPos.m_122022_(data.m_128454_(HOME)):npc.m_20183_();}
}
