/*
 * Keeps each player's win streak in a concurrent map, loaded from a JSON file in the config
 * directory and saved through DeferredJsonWriter only after a change. If a load fails, the data is
 * marked unreadable, which blocks every change and save so the bad file stays as it is. Changes
 * set the dirty flag, and save clears it only once a write has been queued.
 */
package com.example.cobblechallenge.util;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.logic.LeaderboardDocumentRules;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

public class StreakManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "cobble_challenge_streaks.json");
    private static Map<UUID, Integer> playerStreaks = new ConcurrentHashMap<>();
    private static boolean dirty;
    private static boolean readable = true;

    public static void load() {
        // Cancels any pending write first, so a queued save cannot overwrite the file while it is
        // being read.
        DeferredJsonWriter.cancel(FILE);
        if (!FILE.exists()) {
            playerStreaks.clear();
            readable = true;
            dirty = false;
            return;
        }
        try (FileReader reader = new FileReader(FILE)) {
            Map<UUID, Integer> loaded = LeaderboardDocumentRules.spire(JsonParser.parseReader(reader));
            // The map is replaced only after parsing succeeds. If parsing fails, the previous
            // in-memory streaks stay in place.
            playerStreaks = new ConcurrentHashMap<>(loaded);
            readable = true;
        } catch (Exception e) {
            readable = false;
            CobbleChallengeMod.LOGGER.error("Invalid streak data; file preserved and writes disabled until repaired/restarted", e);
        }
    }

    public static synchronized void save() {
        if (!dirty || !readable) return;
        // If submit refuses the write, dirty stays set and the next save tries again.
        if (DeferredJsonWriter.submit(FILE, playerStreaks)) dirty = false;
    }

    public static int getStreak(UUID playerUuid) {
        return playerStreaks.getOrDefault(playerUuid, 0);
    }

    public static synchronized void incrementStreak(UUID playerUuid) {
        if (!readable) return;
        // Adding in long makes the count stop at Integer.MAX_VALUE instead of wrapping around to a
        // negative number.
        int newStreak = (int)Math.min(Integer.MAX_VALUE, getStreak(playerUuid) + 1L);
        playerStreaks.put(playerUuid, newStreak);
        dirty = true;
    }

    public static synchronized void setStreak(UUID playerUuid, int value) {
        if (!readable) return;
        // A negative value is stored as 0.
        playerStreaks.put(playerUuid, Math.max(0, value));
        dirty = true;
    }

    public static void resetStreak(UUID playerUuid) {
        setStreak(playerUuid, 0);
    }
}
