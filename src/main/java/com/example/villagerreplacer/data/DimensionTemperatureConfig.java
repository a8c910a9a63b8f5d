/*
 * Maps dimension ids to one of five temperature names, read from dimension_temperatures.json in
 * the config directory and written with defaults when the file is absent. Each lookup calls load,
 * which re-parses only when the file's modification time differs from the last one seen, clearing
 * the map first. Entries come either as an object keyed by dimension id or as an array of objects
 * with Dimension and Temp fields, and each passes through put for checking and normalizing. If
 * loading throws, three fixed dimensions are marked WARM instead.
 */
package com.example.villagerreplacer.data;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLPaths;

public final class DimensionTemperatureConfig {
	private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("villager_replacer").resolve("dimension_temperatures.json");
	private static final Map<String,String> TEMPERATURES = new HashMap<>();
	/**
	 * Starts at a value no real timestamp matches, so the first call parses the file.
	 */
	private static long lastModified = Long.MIN_VALUE;

	private DimensionTemperatureConfig() {}

	/**
	 * Returns an upper-case name, or null when the dimension has no valid entry. Any id containing
	 * "namek" after normalizing is WARM whatever the file says, e.g. "DragonMineZ:Namek" becomes
	 * "dragonminez:namek".
	 */
	public static String temperature(String dimension) {
		load();
		String normalized = normalizeDimension(dimension);
		if (normalized.contains("namek")) return "WARM";
		return TEMPERATURES.get(normalized);
	}

	private static synchronized void load() {
		try {
			if (!Files.exists(FILE)) writeDefault();
			long modified = Files.getLastModifiedTime(FILE).toMillis();
			if (modified == lastModified) return;
			// Recorded before parsing, so a broken file is not re-read until it is saved again.
			lastModified = modified;
			TEMPERATURES.clear();
			JsonObject root = JsonParser.parseString(Files.readString(FILE,StandardCharsets.UTF_8)).getAsJsonObject();
			JsonElement dimensions = root.get("Dimensions");
			// The lower-case key is used only when "Dimensions" is absent.
			if (dimensions == null) dimensions = root.get("dimensions");
			if (dimensions != null && dimensions.isJsonObject()) readMap(dimensions.getAsJsonObject());
			if (dimensions != null && dimensions.isJsonArray()) dimensions.getAsJsonArray().forEach(entry -> {
				if (!entry.isJsonObject()) return;
				JsonObject object = entry.getAsJsonObject();
				String id = text(object,"Dimension","DIMENSION","dimension");
				String temp = text(object,"Temp","TEMP","temp");
				put(id,temp);
			});
		} catch (Exception ignored) {
			// Reached when creating, reading or parsing fails, e.g. a root that is not a JSON
			// object.
			TEMPERATURES.put("dragonminez:otherworld","WARM");
			TEMPERATURES.put("dmzplus:heaven","WARM");
			TEMPERATURES.put("dragonminez:namek","WARM");
		}
	}

	private static void readMap(JsonObject map) {
		// String or number values are the temperature, object values supply their Temp field, and
		// arrays or nulls are skipped.
		for (Map.Entry<String,JsonElement> entry : map.entrySet()) if (entry.getValue().isJsonPrimitive()) put(entry.getKey(),entry.getValue().getAsString());
		else if (entry.getValue().isJsonObject()) put(entry.getKey(),text(entry.getValue().getAsJsonObject(),"Temp","TEMP","temp"));
	}

	private static void put(String dimension, String temperature) {
		if (dimension == null || dimension.isBlank() || temperature == null || temperature.isBlank()) return;
		String value = temperature.trim().toUpperCase(Locale.ROOT);
		// For example " cool " becomes "COOL" and then "COLD".
		if (value.equals("COOL")) value = "COLD";
		// Any other word is dropped, leaving that dimension unmapped.
		if (!Set.of("ICY","COLD","NEUTRAL","WARM","HOT").contains(value)) return;
		TEMPERATURES.put(normalizeDimension(dimension),value);
	}

	private static String normalizeDimension(String value) {
		// For example "Dmzplus\Heaven " becomes "dmzplus:heaven"; null becomes "".
		return value == null ? "" : value.trim().toLowerCase(Locale.ROOT).replace('\\',':').replace(" ","");
	}

	private static String text(JsonObject object, String... keys) {
		// The first listed key holding a primitive wins; "" makes put ignore the entry.
		for (String key : keys) if (object.has(key) && object.get(key).isJsonPrimitive()) return object.get(key).getAsString();
		return "";
	}

	/**
	 * Values are written as "Warm"; put upper-cases them on read, and the README key is never read
	 * back.
	 */
	private static void writeDefault() throws Exception {
		Files.createDirectories(FILE.getParent());
		JsonObject root = new JsonObject();
		root.addProperty("README","Set a dimension to ICY, COLD, NEUTRAL, WARM, or HOT. Unknown dimensions are ignored.");
		JsonObject dimensions = new JsonObject();
		dimensions.addProperty("dragonminez:otherworld","Warm");
		dimensions.addProperty("dmzplus:heaven","Warm");
		dimensions.addProperty("dmzplus:yardratt","Warm");
		dimensions.addProperty("dragonminez:namek","Warm");
		root.add("Dimensions",dimensions);
		Files.writeString(FILE,new GsonBuilder().setPrettyPrinting().create().toJson(root),StandardCharsets.UTF_8);
	}
}
