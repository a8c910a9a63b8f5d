package com.example.villagerreplacer.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Deletes the retired raga_balls pack folder from the game's dragonballs
 * directory, if it is still on disk.
 */
public final class RetiredContentCleanup {
	private RetiredContentCleanup() {}

	public static void removeLegacyRagaPack() {
		// An empty path resolves against the working directory, so the pack folder is looked up
		// there.
		Path game = Paths.get("").toAbsolutePath().normalize();
		Path dragonballs = game.resolve("dragonballs").normalize();
		Path retired = dragonballs.resolve("raga_balls").normalize();

		// Defensive guard: only the exact retired pack folder may be deleted.
		if (!retired.getParent().equals(dragonballs) || !Files.isDirectory(retired)) return;

		try (Stream<Path> paths = Files.walk(retired)) {
			// Reverse order puts children before their parent directory, so each folder is empty
			// when its turn comes. A failed delete is skipped, and its parent folders then stay.
			paths.sorted(Comparator.reverseOrder()).forEach(path -> {
				try { Files.deleteIfExists(path); } catch (IOException ignored) {}
			});
		} catch (IOException ignored) {
		}
	}
}
