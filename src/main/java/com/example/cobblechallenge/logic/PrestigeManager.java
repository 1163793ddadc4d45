/*
 * Decides which prestige title a player may wear and shows it as a scoreboard team prefix. Unlocks
 * are worked out again on each call from leaderboard ranks, the weekly challenge and the current
 * streak. A stored per-player preference (a title, AUTO or NONE) then picks one, with a fixed
 * priority order as fallback. Preferences live in a concurrent map that init/load fill from a JSON
 * file and save writes through DeferredJsonWriter; after a failed parse, writes stay off until a
 * later load succeeds.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.DeferredJsonWriter;
import com.example.cobblechallenge.util.StreakManager;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_3222;

public class PrestigeManager {
    public static final String TEAM_RISING_STAR = "cc_rising";
    public static final String TEAM_ON_FIRE = "cc_on_fire";
    public static final String TEAM_ELITE = "cc_elite";
    public static final String TEAM_UNSTOPPABLE = "cc_unstoppable";
    public static final String TEAM_VETERAN = "cc_veteran";
    public static final String TEAM_CHAMPION = "cc_champion";
    public static final String TEAM_WEEKLY = "cc_weekly";
    
    /**
     * Per-player choice; a missing entry reads as AUTO.
     */
    private static final Map<UUID, String> preferredTitles = new ConcurrentHashMap<>();

    private static final File TITLES_FILE =
            new File(FabricLoader.getInstance().getConfigDir().toFile(), "player_titles.json");
    /**
     * False after a failed load; it blocks both setPreferredTitle and save, so nothing is
     * submitted over the unreadable file.
     */
    private static boolean readable = true;

    public static void init() { load(); }

    /**
     * Accepts only NONE, AUTO or a title that is unlocked right now; anything else, or a value
     * equal to the stored one, returns without saving. The team is not applied here; updateTitle
     * does that.
     */
    public static void setPreferredTitle(UUID uuid, String title) {
        if (!readable || title == null) return;
        if (!"NONE".equals(title) && !"AUTO".equals(title) && !getUnlockedTitles(uuid).contains(title)) {
            return;
        }
        if (title.equals(preferredTitles.get(uuid))) return;
        preferredTitles.put(uuid, title);
        save();
    }

    public static String getPreferredTitle(UUID uuid) {
        return preferredTitles.getOrDefault(uuid, "AUTO");
    }

    public static Set<String> getUnlockedTitles(UUID uuid) {
        Set<String> unlocked = new HashSet<>();
        int streak = StreakManager.getStreak(uuid);
        
        // Leaderboard Ranks
        int bestRank = -1;
        // Scans levels 50, 60, ..., 100 and keeps the smallest positive rank, treating other
        // results as unranked. Rank 7 at level 70 and rank 3 at level 90 give bestRank 3, which
        // unlocks Veteran only.
        for (int level = 50; level <= 100; level += 10) {
            int currentRank = LeaderboardManager.getPlayerRank(level, uuid.toString());
            if (currentRank > 0) {
                if (bestRank == -1 || currentRank < bestRank) bestRank = currentRank;
            }
        }
        
        if (bestRank > 0 && bestRank <= 10) unlocked.add(TEAM_VETERAN);
        if (bestRank == 1) unlocked.add(TEAM_CHAMPION);
        
        // Weekly Challenger
        if (CobbleChallengeConfig.enableWeeklyChallenge && WeeklyChallenge.hasTitle(uuid)) {
            unlocked.add(TEAM_WEEKLY);
        }
        
        // Streak Titles
        if (streak >= 5) unlocked.add(TEAM_RISING_STAR);
        if (streak >= 10) unlocked.add(TEAM_ON_FIRE);
        if (streak >= 15) unlocked.add(TEAM_ELITE);
        if (streak >= 25) unlocked.add(TEAM_UNSTOPPABLE);
        
        return unlocked;
    }

    /**
     * Disabled titles or a NONE preference remove the player from prestige teams. An explicit
     * preference is used only while it is unlocked; otherwise, including AUTO, the first match in
     * the order below wins. Streak 16 with best rank 5 unlocks Veteran, Rising Star, On Fire and
     * Elite, and AUTO picks Elite.
     */
    public static void updateTitle(class_3222 player) {
        if (!CobbleChallengeConfig.enablePrestigeTitles) {
            removePlayerFromPrestigeTeams(player);
            return;
        }
        
        Set<String> unlocked = getUnlockedTitles(player.method_5667());
        String preferred = getPreferredTitle(player.method_5667());
        
        if ("NONE".equals(preferred)) {
            removePlayerFromPrestigeTeams(player);
            return;
        }
        
        String titleToApply = null;
        
        if (!"AUTO".equals(preferred) && unlocked.contains(preferred)) {
            titleToApply = preferred;
        } else if (!unlocked.isEmpty()) {
            if (unlocked.contains(TEAM_CHAMPION)) titleToApply = TEAM_CHAMPION;
            else if (unlocked.contains(TEAM_UNSTOPPABLE)) titleToApply = TEAM_UNSTOPPABLE;
            else if (unlocked.contains(TEAM_ELITE)) titleToApply = TEAM_ELITE;
            else if (unlocked.contains(TEAM_ON_FIRE)) titleToApply = TEAM_ON_FIRE;
            else if (unlocked.contains(TEAM_RISING_STAR)) titleToApply = TEAM_RISING_STAR;
            else if (unlocked.contains(TEAM_VETERAN)) titleToApply = TEAM_VETERAN;
            else if (unlocked.contains(TEAM_WEEKLY)) titleToApply = TEAM_WEEKLY;
        }

        if (TEAM_WEEKLY.equals(titleToApply)) {
            assignTeam(player, TEAM_WEEKLY, "§a[Weekly Challenger] ", class_124.field_1060);
        } else if (TEAM_CHAMPION.equals(titleToApply)) {
            assignTeam(player, TEAM_CHAMPION, "§b[👑 Champion] ", class_124.field_1075);
        } else if (TEAM_UNSTOPPABLE.equals(titleToApply)) {
            assignTeam(player, TEAM_UNSTOPPABLE, "§d[🚀 Unstoppable] ", class_124.field_1076);
        } else if (TEAM_ELITE.equals(titleToApply)) {
            assignTeam(player, TEAM_ELITE, "§c[⚔ Elite Trainer] ", class_124.field_1061);
        } else if (TEAM_ON_FIRE.equals(titleToApply)) {
            assignTeam(player, TEAM_ON_FIRE, "§6[🔥 On Fire] ", class_124.field_1065);
        } else if (TEAM_RISING_STAR.equals(titleToApply)) {
            assignTeam(player, TEAM_RISING_STAR, "§e[⭐ Rising Star] ", class_124.field_1054);
        } else if (TEAM_VETERAN.equals(titleToApply)) {
            assignTeam(player, TEAM_VETERAN, "§7[🛡\ufe0f Veteran] ", class_124.field_1080);
        } else {
            // With no title to apply, any prestige team is cleared.
            removePlayerFromPrestigeTeams(player);
        }
    }

    /**
     * Prefix and color are set only when the team is first created; a team that already exists
     * keeps its settings.
     */
    private static void assignTeam(class_3222 player, String teamName, String prefix, class_124 color) {
        class_269 scoreboard = player.method_5682().method_3845();

        // Não substitui times que não são de prestígio
        class_268 current = scoreboard.method_1164(player.method_5820());
        if (current != null && !Set.of(TEAM_CHAMPION, TEAM_UNSTOPPABLE, TEAM_ELITE, TEAM_ON_FIRE, TEAM_RISING_STAR, TEAM_VETERAN, TEAM_WEEKLY).contains(current.method_1197())) {
            return;
        }

        class_268 team = scoreboard.method_1153(teamName);
        if (team == null) {
            team = scoreboard.method_1171(teamName);
            team.method_1138(class_2561.method_43470(prefix));
            team.method_1141(color);
        }

        // Atribua a Equipe
        removePlayerFromPrestigeTeams(player);
        // The removal just before drops any other prestige team, so a player sits in at most one
        // prestige team.
        scoreboard.method_1172(player.method_5820(), team);
    }

    private static void removePlayerFromPrestigeTeams(class_3222 player) {
        class_269 scoreboard = player.method_5682().method_3845();
        String playerName = player.method_5820();
        
        // Remove apenas tags de prestígio
        String[] prestigeTeams = {TEAM_ON_FIRE, TEAM_ELITE, TEAM_CHAMPION, TEAM_RISING_STAR, TEAM_UNSTOPPABLE, TEAM_VETERAN, TEAM_WEEKLY};
        for (String teamName : prestigeTeams) {
            class_268 pt = scoreboard.method_1153(teamName);
            // Removes the player only when their current team is this prestige team; for anyone
            // else the loop changes nothing.
            if (pt != null && scoreboard.method_1164(playerName) == pt) {
                scoreboard.method_1157(playerName, pt);
            }
        }
    }

    /**
     * Any pending deferred write of the file is cancelled first, so a queued save cannot replace
     * what is being read. A missing file means no preferences, with writes enabled.
     */
    public static void load() {
        DeferredJsonWriter.cancel(TITLES_FILE);
        if (!TITLES_FILE.exists()) {
            preferredTitles.clear();
            readable = true;
            return;
        }
        try (FileReader reader = new FileReader(TITLES_FILE)) {
            // The file is parsed in full before the map is cleared, so a bad file leaves the
            // in-memory preferences as they were.
            Map<UUID, String> loaded = LeaderboardDocumentRules.titles(JsonParser.parseReader(reader));
            preferredTitles.clear();
            preferredTitles.putAll(loaded);
            readable = true;
        } catch (Exception e) {
            readable = false;
            CobbleChallengeMod.LOGGER.error("Invalid preferred title file; retaining it and disabling title writes until repaired/restarted", e);
        }
    }

    /**
     * Queues the whole map with DeferredJsonWriter instead of writing at once, and does nothing
     * while the file is marked unreadable.
     */
    public static void save() {
        if (!readable) return;
        DeferredJsonWriter.submit(TITLES_FILE, preferredTitles);
    }
}
