/*
 * Loads gameplay switches and NPC scaling factors from npc_gameplay.json on first use and keeps
 * them for the rest of the run. get writes the result straight back, which fills fields missing
 * from the file with their defaults and saves an old alternate key under its current name.
 */
package com.example.villagerreplacer.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

public final class NpcGameplayConfig {
	private static final Gson GSON=new GsonBuilder().setPrettyPrinting().create();
	private static final Path FILE=FMLPaths.CONFIGDIR.get().resolve("villager_replacer").resolve("npc_gameplay.json");
	/**
	 * Never reset, so edits to the file need a restart.
	 */
	private static Config cached;
	private NpcGameplayConfig(){}

	public static Config get(){
		if(cached!=null)return cached;
		cached=new Config();
		// An empty file parses to null and is replaced by defaults; any read or write error keeps
		// the defaults.
		try{Files.createDirectories(FILE.getParent());if(Files.exists(FILE)){Config loaded=GSON.fromJson(Files.readString(FILE),Config.class);if(loaded!=null)cached=loaded;}Files.writeString(FILE,GSON.toJson(cached));}catch(Exception ignored){}
		return cached;
	}

	public static class Config {
		public boolean allowNpcGriefing=false;
		public boolean allowNpcKiDestruction=false;
		/**
		 * Either name is accepted on read; only the first is written.
		 */
		@SerializedName(value="enableVillagerExpansionDragonBalls",alternate={"enablePlayerCreatedNamekianDragonBalls"})
		public boolean enableVillagerExpansionDragonBalls=true;
		/** Global multiplier for NPC power. */
		public double npcPowerScale=1.0D;
		/** Global multiplier for NPC stats. */
		public double npcStatScale=1.0D;
		/** Per-NPC random stat-scale range. */
		public double npcRandomScaleMin=0.8D;
		public double npcRandomScaleMax=1.2D;
	}
}
