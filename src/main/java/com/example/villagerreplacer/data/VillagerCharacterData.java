package com.example.villagerreplacer.data;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.character.Character;
import com.example.villagerreplacer.event.FamilyCreationEvents;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerCharacterData {
	public static final String KEY="dmz_character";
	public static final String SQUAD_LEADER="dmz_squad_leader";
	public static final String ACTIVE_FORM="dmz_active_form";
	public static final String ACTIVE_FORM_GROUP="dmz_active_form_group";
	private static final String[] RACES={"human","saiyan","namekian","frost_demon","bio_android","majin"};
	private VillagerCharacterData(){}

	/** A villager without a stored character gets a random race and gender on first read and keeps them. */
	public static Character get(Villager npc){CompoundTag data=npc.getPersistentData();if(data.m_128441_(KEY)){Character character=new Character();character.load(data.m_128469_(KEY));return character;}Character character=createForRace(RACES[npc.m_217043_().m_188503_(RACES.length)],npc.m_217043_().m_188499_()?"male":"female");save(npc,character);return character;}
	public static void save(Villager npc,Character character){npc.getPersistentData().m_128365_(KEY,character.save());}
	public static Character createForRace(String race,String gender){Character character=new Character();character.setRaceName(race);character.setGender(gender);return character;}
	/** "Frost Demon" and "frost-demon" both give frost_demon; null gives "". */
	public static String normalizeRace(String race){return race==null?"":race.trim().toLowerCase(Locale.ROOT).replace(' ','_').replace('-','_');}
	public static String displayRace(Villager npc){String race=get(npc).getRaceName();return race==null?"":race;}
	/** The shared race when both parents have the same one, otherwise "" (the caller picks then). */
	public static String childRace(String first,String second){String a=normalizeRace(first);return a.equals(normalizeRace(second))?a:"";}
	public static boolean canBreed(Villager npc){String race=normalizeRace(displayRace(npc));return !npc.m_6162_()&&FamilyCreationEvents.compatible(race,race);}
	/** Players without the stats capability count as human. */
	public static String playerRace(ServerPlayer player){return player.getCapability(StatsCapability.INSTANCE).map(stats->normalizeRace(stats.getCharacter().getRaceName())).orElse("human");}
	/** The villager follows and guards the player, the same keys as the spoken follow order. */
	public static void joinSquad(Villager npc,UUID leader){CompoundTag data=npc.getPersistentData();data.m_128362_(SQUAD_LEADER,leader);data.m_128362_("dmz_follow_owner",leader);data.m_128379_("dmz_following",true);}
	public static void setActiveForm(Villager npc,String group,String id){npc.getPersistentData().m_128359_(ACTIVE_FORM,id);npc.getPersistentData().m_128359_(ACTIVE_FORM_GROUP,group);}
	public static void clearActiveForm(Villager npc){npc.getPersistentData().m_128473_(ACTIVE_FORM);npc.getPersistentData().m_128473_(ACTIVE_FORM_GROUP);}
}
