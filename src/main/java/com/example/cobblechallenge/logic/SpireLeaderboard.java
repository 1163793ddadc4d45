/*
 * Keeps each player's best Spire floor in a concurrent map, loaded from a JSON file in the config
 * directory and saved through a deferred writer. If the file fails to load, the readable flag
 * turns off both saving and new score submissions, so the bad file is left untouched.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.util.DeferredJsonWriter;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

public class SpireLeaderboard {
    private static final Map<UUID, Integer> BEST_FLOORS = new ConcurrentHashMap<>();
    private static final File SAVE_FILE = new File(
            FabricLoader.getInstance().getConfigDir().toFile(),
            "cobble_spire_leaderboard.json");
    /**
     * Cleared when the file fails to parse; it becomes true again only through another init that
     * succeeds or finds no file.
     */
    private static boolean readable = true;

    public static void init() {
        // Any pending deferred write is cancelled first, so an older queued save cannot overwrite
        // the file that is about to be read.
        DeferredJsonWriter.cancel(SAVE_FILE);
        if (!SAVE_FILE.exists()) {
            BEST_FLOORS.clear();
            readable = true;
            return;
        }
        try (FileReader reader = new FileReader(SAVE_FILE)) {
            var loaded = LeaderboardDocumentRules.spire(JsonParser.parseReader(reader));
            BEST_FLOORS.clear();
            BEST_FLOORS.putAll(loaded);
            readable = true;
        } catch (Exception e) {
            // The in-memory map is left as it was, so reads still work while writes stay blocked.
            readable = false;
            CobbleChallengeMod.LOGGER.error(
                    "Invalid Spire leaderboard; retaining file and disabling score writes until repaired/restarted", e);
        }
    }

    public static void save() {
        if (!readable)
            return;
        DeferredJsonWriter.submit(SAVE_FILE, BEST_FLOORS);
    }

    public static int getBestFloor(UUID uuid) {
        return BEST_FLOORS.getOrDefault(uuid, 0);
    }

    public static void submitScore(UUID uuid, int floor) {
        // Negative floors are ignored, and a score replaces the stored best only if it is strictly
        // higher, so submitting 0 never creates an entry.
        if (!readable || floor < 0)
            return;
        int currentBest = getBestFloor(uuid);
        if (floor > currentBest) {
            BEST_FLOORS.put(uuid, floor);
        }
    }

    public static Map<UUID, Integer> getAllScores() {
        return Map.copyOf(BEST_FLOORS);
    }
}
