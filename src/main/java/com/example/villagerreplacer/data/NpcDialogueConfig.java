package com.example.villagerreplacer.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

public final class NpcDialogueConfig {
	private static final Gson GSON=new GsonBuilder().setPrettyPrinting().create();
	private static final Path FILE=FMLPaths.CONFIGDIR.get().resolve("villager_replacer").resolve("npc_ai_chat.json");
	private static volatile NpcDialogueConfig instance;
	private static volatile long lastModified;
	/**
	 * Files below version 5 are migrated in load() and then saved back with version 5.
	 */
	public int configVersion=5;
	/** When false, NPCs answer only with built-in offline lines. */
	public boolean enabled=true;
	/** Starts the local Ollama service when it is not already listening. */
	public boolean autoStartOllama=true;
	/** "ollama", or any other value for an OpenAI-compatible chat endpoint. */
	public String provider="ollama";
	public String endpoint="http://127.0.0.1:11434/api/chat";
	public String model="llama3.2:3b";
	/** Optional bearer token sent with each request. */
	public String apiKey="";
	public int timeoutSeconds=25;
	public int memoryMessages=12;
	/** Allows requests to a local endpoint to be relayed through a connected client. */
	public boolean clientRelayEnabled=true;
	public int clientRelayTimeoutSeconds=30;

	public static NpcDialogueConfig get() {
		try {
			// A missing file gives -1, which differs from any recorded time, so the next check
			// reloads and recreates it.
			long modified=Files.exists(FILE) ? Files.getLastModifiedTime(FILE).toMillis() : -1L;
			if (instance!=null && modified!=lastModified) { synchronized(NpcDialogueConfig.class){instance=load();} }
		} catch (Exception ignored) {}
		// Double-checked so only one thread builds the first instance.
		if (instance==null) synchronized(NpcDialogueConfig.class){if(instance==null)instance=load();}
		return instance;
	}
	private static NpcDialogueConfig load(){
		// Migration forces autoStartOllama and clientRelayEnabled on. Files below version 3 with
		// the ollama provider are also re-enabled. Gson builds through the no-arg constructor, so
		// fields missing from the file keep their defaults. A null parse result or a missing file
		// writes a default file. Any exception returns defaults without recording a time, so the
		// next get() tries again.
		try{Files.createDirectories(FILE.getParent());if(Files.exists(FILE)){NpcDialogueConfig c=GSON.fromJson(Files.readString(FILE),NpcDialogueConfig.class);if(c!=null){if(c.configVersion<5){if(c.configVersion<3&&"ollama".equalsIgnoreCase(c.provider))c.enabled=true;c.configVersion=5;c.autoStartOllama=true;c.clientRelayEnabled=true;Files.writeString(FILE,GSON.toJson(c));}lastModified=Files.getLastModifiedTime(FILE).toMillis();return c;}}NpcDialogueConfig c=new NpcDialogueConfig();Files.writeString(FILE,GSON.toJson(c));lastModified=Files.getLastModifiedTime(FILE).toMillis();return c;}catch(Exception ignored){return new NpcDialogueConfig();}
	}
	private NpcDialogueConfig(){}
}
