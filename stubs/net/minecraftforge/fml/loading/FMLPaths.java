// Stand-in for Forge: game paths (game dir = system property villager_replacer.gameDir, else the working dir).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        String dir = System.getProperty("villager_replacer.gameDir");
        return Path.of(dir != null ? dir : "").toAbsolutePath().resolve("config");
    }
}
