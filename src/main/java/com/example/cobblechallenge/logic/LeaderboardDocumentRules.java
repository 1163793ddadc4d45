/*
 * Parses the challenge streak boards, the Spire counters and the preferred titles from JSON into
 * typed maps, and rejects a whole document when any part breaks the rules. Each method first
 * requires a JSON object, then lets Gson build the map and checks every entry, so a caller gets a
 * fully checked map or an exception.
 */
package com.example.cobblechallenge.logic;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Strictly validates leaderboard documents before they replace live state.
 */
public final class LeaderboardDocumentRules {
    private static final Gson GSON = new Gson();
    private LeaderboardDocumentRules() { }

    /**
     * Accepts only level keys from 50 to 100 in steps of 10. Within each level, every entry needs
     * a uuid, a non-blank name, a non-negative streak and a uuid not seen before in that level.
     * Key 55, or two entries with the same uuid at level 60, rejects the document, but one player
     * may appear at several levels.
     */
    public static Map<Integer, List<LeaderboardManager.LeaderboardEntry>> challenge(JsonElement element) {
        requireObject(element);
        Map<Integer, List<LeaderboardManager.LeaderboardEntry>> parsed = GSON.fromJson(element,
                new TypeToken<Map<Integer, List<LeaderboardManager.LeaderboardEntry>>>() { }.getType());
        for (var level : parsed.entrySet()) {
            if (level.getKey() == null || level.getKey() < 50 || level.getKey() > 100 || level.getKey() % 10 != 0 || level.getValue() == null) {
                throw new IllegalArgumentException("Invalid leaderboard level");
            }
            Set<UUID> players = new HashSet<>();
            for (var entry : level.getValue()) {
                if (entry == null || entry.uuid == null || entry.name == null || entry.name.isBlank()
                        || entry.streak < 0 || !players.add(UUID.fromString(entry.uuid))) {
                    throw new IllegalArgumentException("Invalid leaderboard entry");
                }
            }
        }
        return parsed;
    }

    /**
     * Checks the raw JSON before Gson converts it, so strings, booleans, fractions and negatives
     * are caught; intValueExact throws for values such as 1.5 or 3000000000 that are not exact
     * ints.
     */
    public static Map<UUID, Integer> spire(JsonElement element) {
        requireObject(element);
        for (var entry : element.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
                throw new IllegalArgumentException("Invalid integer counter");
            }
            if (value.getAsBigDecimal().intValueExact() < 0) {
                throw new IllegalArgumentException("Negative integer counter");
            }
        }
        Map<UUID, Integer> parsed = GSON.fromJson(element, new TypeToken<Map<UUID, Integer>>() { }.getType());
        for (var entry : parsed.entrySet()) {
            // A second pass over the converted map catches null keys or values.
            if (entry.getKey() == null || entry.getValue() == null || entry.getValue() < 0) {
                throw new IllegalArgumentException("Invalid Spire leaderboard entry");
            }
        }
        return parsed;
    }

    public static Map<UUID, String> titles(JsonElement element) {
        requireObject(element);
        Map<UUID, String> parsed = GSON.fromJson(element, new TypeToken<Map<UUID, String>>() { }.getType());
        for (var entry : parsed.entrySet()) {
            // Titles must be non-blank and at most 64 characters long; one 65-character title
            // rejects the whole document.
            if (entry.getKey() == null || entry.getValue() == null || entry.getValue().isBlank() || entry.getValue().length() > 64) {
                throw new IllegalArgumentException("Invalid preferred title entry");
            }
        }
        return parsed;
    }

    private static void requireObject(JsonElement element) {
        if (element == null || !element.isJsonObject()) throw new IllegalArgumentException("Expected a JSON object");
    }
}
