/*
 * Keeps the top ten streaks per challenge level in memory, loads them from leaderboard.json in the
 * config directory through LeaderboardDocumentRules, and writes changes through
 * DeferredJsonWriter. A readable flag, shared by all methods, stops saves, updates and resets
 * after a failed load, so a bad file is left in place. Every public read and update first runs
 * checkMonthlyReset. When enabled, it clears the boards once per calendar month, but only after
 * the new month marker is saved in the config.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.DeferredJsonWriter;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Streak rankings grouped by Challenge Level.
 * Maps Challenge Level (50, 60, 70, 80, 90, 100) -> list of the top 10 players.
 */
public class LeaderboardManager {
    private static final File LEADER_FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "leaderboard.json");
    
    /**
     * Replaced wholesale by a successful load. Keys are levels, and each list is sorted by streak,
     * highest first, after every update.
     */
    private static Map<Integer, List<LeaderboardEntry>> leaderboards = new ConcurrentHashMap<>();
    /**
     * False after a failed load; it blocks save, updateStreak and the monthly reset until a later
     * load succeeds.
     */
    private static boolean readable = true;

    public static class LeaderboardEntry {
        public String uuid;
        public String name;
        public int streak;

        public LeaderboardEntry(String uuid, String name, int streak) {
            this.uuid = uuid;
            this.name = name;
            this.streak = streak;
        }
    }

    /**
     * Loading first lets the reset check see the readable flag and the stored boards.
     */
    public static void init() {
        load();
        checkMonthlyReset();
    }

    private static void checkMonthlyReset() {
        if (!readable || !CobbleChallengeConfig.enableMonthlyLeaderboardReset) return;
        // The marker is the month name and the year joined by an underscore, taken in the server's
        // default time zone.
        String currentMonth = LocalDate.now().getMonth().name() + "_" + LocalDate.now().getYear();
        if (!currentMonth.equals(CobbleChallengeConfig.lastLeaderboardReset)) {
            String previousMonth = CobbleChallengeConfig.lastLeaderboardReset;
            CobbleChallengeConfig.lastLeaderboardReset = currentMonth;
            // If the config cannot be saved, the marker is rolled back and the boards are kept, so
            // the reset is tried again on the next check.
            if (!CobbleChallengeConfig.save()) {
                CobbleChallengeConfig.lastLeaderboardReset = previousMonth;
                return;
            }
            CobbleChallengeMod.LOGGER.info("Monthly Leaderboard Reset detected! Previous: {}, Current: {}", previousMonth, currentMonth);
            leaderboards.clear();
            save();
        }
    }

    /**
     * Records a streak and returns whether it is a new level record held by this player. An
     * existing entry is only ever raised, and its name is refreshed only then. Invalid input or an
     * unreadable board returns false. For example, with a board best of 12, submitting 15 sorts
     * the player to the top and returns true, while submitting 12 returns false. The method does
     * not call save itself.
     */
    public static boolean updateStreak(int level, String uuid, String name, int streak) {
        checkMonthlyReset();
        if (!readable) return false;
        if (level < 50 || level > 100 || level % 10 != 0 || streak < 0) return false;
        
        List<LeaderboardEntry> list = leaderboards.computeIfAbsent(level, k -> new ArrayList<>());
        
        // Read before the update so the comparison uses the old record; an empty board gives 0, so
        // a first streak of 0 never counts as a record.
        int previousRecord = list.stream().mapToInt(e -> e.streak).max().orElse(0);
        boolean entryFound = false;
        for (LeaderboardEntry e : list) {
            if (e.uuid.equals(uuid)) {
                if (streak > e.streak) {
                    e.streak = streak;
                    e.name = name;
                }
                entryFound = true;
                break;
            }
        }
        
        if (!entryFound) {
            list.add(new LeaderboardEntry(uuid, name, streak));
        }
        
        // List.sort is stable, so among equal streaks the entry added earlier stays ahead.
        list.sort((a, b) -> Integer.compare(b.streak, a.streak));
        
        // Only the top ten are kept; a newcomer whose streak is below all ten existing entries is
        // added and then dropped at once.
        if (list.size() > 10) {
            leaderboards.put(level, new ArrayList<>(list.subList(0, 10)));
        }
        
        // list is still the sorted list from before the trim, and its first element is the same as
        // in the trimmed copy.
        LeaderboardEntry top = list.get(0);
        return top.uuid.equals(uuid) && streak > previousRecord;
    }

    public static List<LeaderboardEntry> getTopTen(int level) {
        checkMonthlyReset();
        // Defensive copy so callers cannot mutate the stored list.
        return List.copyOf(leaderboards.getOrDefault(level, Collections.emptyList()));
    }

    /**
     * Returns the 1-based position in stored order, or -1 when the level has no list or the player
     * is not on it.
     */
    public static int getPlayerRank(int level, String uuid) {
        checkMonthlyReset();
        List<LeaderboardEntry> list = leaderboards.get(level);
        if (list == null) return -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).uuid.equals(uuid)) {
                return i + 1;
            }
        }
        return -1;
    }

    public static void load() {
        DeferredJsonWriter.cancel(LEADER_FILE);
        // A missing file starts empty boards and writes a fresh file.
        if (!LEADER_FILE.exists()) {
            readable = true;
            leaderboards.clear();
            save();
            return;
        }
        try (FileReader reader = new FileReader(LEADER_FILE)) {
            Map<Integer, List<LeaderboardEntry>> loaded = LeaderboardDocumentRules
                    .challenge(JsonParser.parseReader(reader));
            leaderboards = new ConcurrentHashMap<>(loaded);
            readable = true;
        } catch (Exception e) {
            // The boards in memory stay as they were; with readable false nothing is written, so
            // the invalid file stays on disk.
            readable = false;
            CobbleChallengeMod.LOGGER.error("Invalid leaderboard file; retaining it and disabling leaderboard writes until repaired/restarted", e);
        }
    }

    public static void save() {
        if (!readable) return;
        DeferredJsonWriter.submit(LEADER_FILE, leaderboards);
    }
}
