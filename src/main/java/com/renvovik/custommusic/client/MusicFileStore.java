package com.renvovik.custommusic.client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Keeps every custom track inside a single "music" folder in the game directory; tracks
 * are moved there when added. The folder is created on demand, only when a track is
 * first added.
 */
public class MusicFileStore {

    /**
     * Resolved on every call against the game directory; nothing is cached or created here.
     */
    static Path musicDir() {
        return FabricLoader.getInstance().getGameDir().resolve("music");
    }

    /**
     * Copies {@code sourcePath} into the game's "music" directory (creating it if missing)
     * and then removes the original, so the track only ever exists in one place afterward.
     * If a file with the same name already exists there, the copy is renamed ("name (2).ext",
     * "name (3).ext", ...) rather than overwriting. The copy is verified against the
     * original's size before the source is deleted, so a failed/partial copy never costs
     * the user their only remaining copy of the file.
     *
     * @return the absolute path of the copied file, or null if the source doesn't exist or
     *         the copy failed
     */
    public static String moveIntoMusicFolder(String sourcePath) {
        File source = new File(sourcePath);
        // Directories are rejected as well as missing paths.
        if (!source.exists() || !source.isFile()) {
            System.err.println("[CustomMusic] Cannot add '" + sourcePath + "' - file does not exist.");
            return null;
        }

        try {
            Path dir = musicDir();
            Files.createDirectories(dir);

            // Picking a free name and then copying without REPLACE_EXISTING means a file that
            // appears in between makes Files.copy throw. That lands in the catch below and returns
            // null.
            Path destination = uniqueDestination(dir, source.getName());
            // COPY_ATTRIBUTES carries timestamps over to the copy.
            Files.copy(source.toPath(), destination, StandardCopyOption.COPY_ATTRIBUTES);

            // Verify the copy before deleting the original, using file size as a quick
            // sanity check (cheap, and enough to catch a truncated copy).
            long sourceSize = source.length();
            long copiedSize = Files.size(destination);
            if (copiedSize != sourceSize) {
                Files.deleteIfExists(destination);
                System.err.println("[CustomMusic] Copy of '" + sourcePath +
                        "' looked incomplete (" + copiedSize + " of " + sourceSize +
                        " bytes) - left the original in place.");
                return null;
            }

            // Only remove the original once the copy is confirmed good. If deletion itself
            // fails, the copy is still valid and usable, so just warn and return the
            // copied path.
            try {
                Files.delete(source.toPath());
            } catch (IOException deleteErr) {
                System.err.println("[CustomMusic] Copied '" + sourcePath + "' into music/, but couldn't remove the original (it may be open elsewhere or read-only): " + deleteErr.getMessage());
            }
            // The absolute form is what the config stores and what the screen's startsWith check
            // compares against.
            return destination.toAbsolutePath().toString();
        } catch (IOException e) {
            System.err.println("[CustomMusic] Failed to move '" + sourcePath + "' into music/: " + e.getMessage());
            return null;
        }
    }

    /**
     * Examples: "song.mp3" becomes "song (2).mp3", then "song (3).mp3". "a.b.ogg" keeps "a.b" as
     * its base. ".hidden" has its dot at index 0, so it counts as having no extension and becomes
     * ".hidden (2)".
     */
    private static Path uniqueDestination(Path dir, String fileName) {
        Path candidate = dir.resolve(fileName);
        if (!Files.exists(candidate)) {
            return candidate;
        }

        String base;
        String ext;
        int dot = fileName.lastIndexOf('.');
        if (dot > 0) {
            base = fileName.substring(0, dot);
            ext = fileName.substring(dot);
        } else {
            base = fileName;
            ext = "";
        }

        int counter = 2;
        do {
            candidate = dir.resolve(base + " (" + counter + ")" + ext);
            counter++;
        } while (Files.exists(candidate));
        return candidate;
    }
}
