// Stand-in for Fabric Loader: where the game directory and its config/ folder are.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("run").toAbsolutePath().normalize();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** Set by the host from --gameDir, and by tests; kept absolute and normalized. */
    public void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath().normalize();
    }
}
