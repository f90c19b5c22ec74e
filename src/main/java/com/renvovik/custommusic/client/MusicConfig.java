/*
 * Holds the mod's saved settings: an on/off flag, a shuffle flag and the ordered list of track
 * paths. One shared instance is loaded lazily from a pretty-printed JSON file in the loader's
 * config directory, and callers change its public fields and then call save() to write the whole
 * object back.
 */
package com.renvovik.custommusic.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public class MusicConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("custommusic.json");

    public boolean enabled = true;
    public boolean shuffle = true;
    public List<String> tracks = new ArrayList<>();

    private static MusicConfig instance;

    /**
     * Not synchronized. Only the first call reads the file; later calls return the same object, so
     * callers share its changes.
     */
    public static MusicConfig get() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    private static MusicConfig load() {
        if (Files.exists(FILE)) {
            try (Reader reader = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
                MusicConfig loaded = GSON.fromJson(reader, MusicConfig.class);
                if (loaded != null) {
                    // Replaces a null track list so callers can add to it and iterate it without
                    // null checks.
                    if (loaded.tracks == null) {
                        loaded.tracks = new ArrayList<>();
                    }
                    return loaded;
                }
            } catch (IOException | JsonParseException e) {
                System.err.println("[CustomMusic] Failed to read config, using defaults: " + e.getMessage());
            }
        }
        return new MusicConfig();
    }

    public void save() {
        try {
            // Creates the config folder first, because opening the writer does not create missing
            // parent directories.
            Files.createDirectories(FILE.getParent());
            try (Writer writer = Files.newBufferedWriter(FILE, StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            System.err.println("[CustomMusic] Failed to save config: " + e.getMessage());
        }
    }
}
