/*
 * Holds a fixed list of ki skills and spots them in chat text. isTeachingOffer looks for any of a
 * set of offer phrases, and mentioned returns the first listed skill whose name or id appears in
 * the message. Both lowercase the text first, and on null input they return false and null.
 */
package com.example.villagerreplacer.data;

import java.util.List;
import java.util.Locale;

public final class NpcSkillCatalog {
	public record Entry(String id,String name,String description,float power,int ki,int cost,int cooldown) {}
	/**
	 * Order matters, because mentioned returns the first entry that matches. For example,
	 * "kamehameha or masenko" gives Kamehameha. Hyphens in the message become spaces, so
	 * "destructo-disc" matches the id destructo_disc read with spaces.
	 */
	private static final List<Entry> ENTRIES=List.of(
		new Entry("ki_blast","Ki Blast","A quick sphere of ki fired from the palm.",1.0F,10,100,20),
		new Entry("kamehameha","Kamehameha","A focused wave of ki pushed from cupped hands.",3.0F,40,1000,100),
		new Entry("masenko","Masenko","A bright beam thrown from both hands above the head.",2.5F,35,800,80),
		new Entry("destructo_disc","Destructo Disc","A spinning, razor-thin disc of ki.",2.8F,45,900,120),
		new Entry("special_beam_cannon","Special Beam Cannon","A drilling beam charged at two fingertips.",3.5F,60,1500,160),
		new Entry("solar_flare","Solar Flare","A blinding flash that stuns nearby foes.",0.5F,20,400,200));
	/**
	 * The phrases have no apostrophes because they are stripped from the message before matching,
	 * so a phrase written with one here would never match.
	 */
	private static final String[] OFFERS={"i can teach you","want to learn","let me teach you","ill teach you","i could teach you","i will teach you"};
	private NpcSkillCatalog(){}

	/** Lowercased with apostrophes removed, so "I'll teach you" counts. */
	public static boolean isTeachingOffer(String message){if(message==null)return false;String text=message.toLowerCase(Locale.ROOT).replace("'","");for(String offer:OFFERS)if(text.contains(offer))return true;return false;}
	/** The entry whose name (or id with spaces) appears in the message, or null. */
	public static Entry mentioned(String message){if(message==null)return null;String text=message.toLowerCase(Locale.ROOT).replace('-',' ');for(Entry e:ENTRIES)if(text.contains(e.name().toLowerCase(Locale.ROOT))||text.contains(e.id().replace('_',' ')))return e;return null;}
}
