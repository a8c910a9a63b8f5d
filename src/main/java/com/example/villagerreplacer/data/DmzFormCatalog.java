package com.example.villagerreplacer.data;

import java.util.List;

public final class DmzFormCatalog {
	/** group is the DragonMineZ skill that unlocks the form, unlockLevel the skill level needed. */
	public record Entry(String id,String name,String group,int unlockLevel) {}
	private static final List<Entry> HUMAN=List.of(new Entry("kaioken","Kaioken","kaioken",1),new Entry("kaioken_x10","Kaioken x10","kaioken",3),new Entry("potential_unleashed","Potential Unleashed","humanforms",2));
	private static final List<Entry> SAIYAN=List.of(new Entry("super_saiyan","Super Saiyan","superforms",1),new Entry("super_saiyan_2","Super Saiyan 2","superforms",2),new Entry("super_saiyan_3","Super Saiyan 3","superforms",3),new Entry("great_ape","Great Ape","oozaru",1));
	private static final List<Entry> NAMEKIAN=List.of(new Entry("giant","Giant Namekian","namekforms",1),new Entry("awakened","Awakened Namekian","namekforms",2),new Entry("super_namekian","Super Namekian","namekforms",3));
	private static final List<Entry> FROST_DEMON=List.of(new Entry("second_form","Second Form","frostforms",1),new Entry("third_form","Third Form","frostforms",2),new Entry("final_form","Final Form","frostforms",3),new Entry("golden_form","Golden Form","frostforms",5));
	private static final List<Entry> BIO_ANDROID=List.of(new Entry("semi_perfect","Semi-Perfect","bioforms",1),new Entry("perfect","Perfect","bioforms",2),new Entry("super_perfect","Super Perfect","bioforms",4));
	private static final List<Entry> MAJIN=List.of(new Entry("evil","Evil Majin","majinforms",1),new Entry("super","Super Majin","majinforms",2),new Entry("pure","Pure Majin","majinforms",3));
	private DmzFormCatalog(){}

	/**
	 * Forms of a normalized race, matched by part so namek and namekian, or bioandroid and
	 * bio_android, give the same list. Unknown or blank races give an empty list.
	 */
	public static List<Entry> forRace(String race){String r=VillagerCharacterData.normalizeRace(race);if(r.isBlank())return List.of();if(r.contains("saiyan"))return SAIYAN;if(r.contains("namek"))return NAMEKIAN;if(r.contains("frost"))return FROST_DEMON;if(r.contains("bio"))return BIO_ANDROID;if(r.contains("majin"))return MAJIN;if(r.contains("human"))return HUMAN;return List.of();}
	/**
	 * Transformation animation of that form: giant forms grow, Great Ape roars, the rest power up,
	 * e.g. super_saiyan plays "powerup_super_saiyan". Unknown forms play "powerup".
	 */
	public static String animation(String race,String group,String id){for(Entry e:forRace(race))if(e.group().equals(group)&&e.id().equals(id))return e.id().equals("giant")?"grow_giant":e.group().equals("oozaru")?"roar_great_ape":"powerup_"+e.id();return "powerup";}
}
