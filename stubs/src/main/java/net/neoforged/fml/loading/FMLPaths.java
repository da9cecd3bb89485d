// Stand-in for the host game's net.neoforged.fml.loading.FMLPaths: the game folders, under a root the host sets.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), MODSDIR("mods"), CONFIGDIR("config");

    private static Path root = Path.of("").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Host hook: sets the game folder every path resolves against. */
    public static void loadAbsolutePaths(Path rootPath) {
        root = rootPath.toAbsolutePath().normalize();
    }

    public Path get() {
        return relative.isEmpty() ? root : root.resolve(relative);
    }
}
