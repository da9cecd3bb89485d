// Stand-in for the host game's net.minecraft.world.level.storage.LevelStorageSource: the saves folder and one open save.
package net.minecraft.world.level.storage;

import java.nio.file.Path;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class LevelStorageSource {
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) { this.baseDir = baseDir; }

    public LevelStorageAccess createAccess(String levelId) { return new LevelStorageAccess(baseDir.resolve(levelId)); }

    public static class LevelStorageAccess implements AutoCloseable {
        private final Path levelDirectory;

        /** Host-facing: a save rooted at this folder. */
        public LevelStorageAccess(Path levelDirectory) { this.levelDirectory = levelDirectory; }

        public Path getLevelPath(LevelResource resource) { return levelDirectory.resolve(resource.getId()).normalize(); }

        public Path getDimensionPath(ResourceKey<Level> dimension) {
            if (dimension == Level.OVERWORLD || dimension.location().equals(Level.OVERWORLD.location())) return levelDirectory;
            if (dimension.location().equals(Level.NETHER.location())) return levelDirectory.resolve("DIM-1");
            if (dimension.location().equals(Level.END.location())) return levelDirectory.resolve("DIM1");
            return levelDirectory.resolve("dimensions").resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath());
        }

        public String getLevelId() { return levelDirectory.getFileName().toString(); }

        /**
         * Closing does nothing here; the game releases the save's session lock and can throw
         * IOException.
         */
        @Override
        public void close() {}
    }
}
