package com.example.villagerreplacer.data;

import net.minecraft.world.entity.npc.Villager;

public final class NpcAiIdentityContext {
	private NpcAiIdentityContext(){}

	/**
	 * One CANONICAL FACTS passage ending in a space, since callers join it to more text. The
	 * father/guardian part is left out when none is recorded.
	 */
	public static String describe(Villager npc){String father=npc.getPersistentData().m_128461_("dmz_father_name");String gender=VillagerCharacterData.get(npc).getGender();return "CANONICAL FACTS about "+npc.m_7755_().getString()+": race "+VillagerCharacterData.displayRace(npc)+", gender "+(gender==null||gender.isBlank()?"unknown":gender)+", "+(npc.m_6162_()?"a child":"an adult")+", job "+VillagerCivilizationData.getJob(npc).displayName()+(father.isBlank()?"":", recorded father/guardian "+father)+". ";}
}
