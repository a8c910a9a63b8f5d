/*
 * Jobs a villager can hold, each with a label. A stored name that matches no constant reads back
 * as CIVILIAN.
 */
package com.example.villagerreplacer.data;

public enum VillagerJob {
	CIVILIAN("Civilian"),CLERIC("Cleric"),LIBRARIAN("Librarian"),MASON("Mason"),BLACKSMITH("Blacksmith"),ARMORER("Armorer"),TOOLSMITH("Toolsmith"),WEAPONSMITH("Weaponsmith");
	private final String displayName;
	VillagerJob(String displayName){this.displayName=displayName;}
	public String displayName(){return displayName;}
}
