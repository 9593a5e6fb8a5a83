// Stand-in for Fabric Loader: the game folder the host started in, and its config folder.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static FabricLoader instance;

    private final Path gameDir;

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    /** Called by the host as it starts, before any entrypoint. */
    public static void start(Path gameDir) {
        instance = new FabricLoader(gameDir);
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
