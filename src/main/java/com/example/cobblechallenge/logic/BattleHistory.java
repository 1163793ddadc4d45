/*
 * Tracks each player's battle from begin or markWeekly until finish, collecting up to 12 loot
 * notes and a fainted flag in memory. finish then puts an Entry at the front of the player's
 * history, trims the list to historyLimit and marks it dirty. entries loads a player's history
 * lazily from a JSON file and caches it; save writes dirty lists through DeferredJsonWriter, and
 * disconnect writes at once and drops the list from memory once it is stored. All state is kept in
 * static maps and sets shared by these methods. Weekly battles are passed to
 * WeeklyChallenge.finish before the history check.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.DeferredJsonWriter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** Capped per-player battle history kept entirely on the server. */
public final class BattleHistory {
    /**
     * date is wall-clock milliseconds, seconds is whole seconds elapsed, and loot is the collected
     * notes joined with ", ".
     */
    public record Entry(long date, String mode, int level, String result, int turns, long seconds, int points,
                        String loot, String streakReason) {}
    /**
     * nanoTime is used only to measure duration, and loot is the mutable list that reward fills.
     */
    private record Start(long nanoTime, String mode, int level, List<String> loot) {}
    /**
     * There is at most one running battle per player, so a second begin or markWeekly overwrites
     * the first.
     */
    private static final Map<UUID, Start> active = new HashMap<>();
    private static final Set<UUID> fainted = new HashSet<>();
    private static final Map<UUID, List<Entry>> histories = new HashMap<>();
    /**
     * dirty holds histories changed since their last write; offlineDirty holds players who left
     * while still dirty, whose list is evicted after the next successful write.
     */
    private static final Set<UUID> dirty = new HashSet<>();
    private static final Set<UUID> offlineDirty = new HashSet<>();
    private static final Gson GSON = new Gson();

    /**
     * For example, a player's file is cobble_challenge/history/<uuid>.json under the Fabric config
     * directory.
     */
    private static File file(UUID uuid) {
        return FabricLoader.getInstance().getConfigDir().resolve("cobble_challenge/history/" + uuid + ".json").toFile();
    }

    public static void begin(UUID uuid, BattleHandler.ChallengeInfo info) {
        // Starting a battle cancels any pending eviction, so save will keep this player's list in
        // memory.
        offlineDirty.remove(uuid);
        fainted.remove(uuid);
        // The checks run in order, so a challenge flagged both Spire and Draft is recorded as
        // SPIRE.
        String mode = info.isSpire() ? "SPIRE" : info.isDraft() ? "DRAFT" : info.isMaster() ? "MASTER"
                : info.isCoop() ? "COOP" : "STANDARD";
        active.put(uuid, new Start(System.nanoTime(), mode, info.level(), new ArrayList<>()));
    }
    /**
     * Marks a weekly battle at level 100, replacing any active start; isWeekly and finish use the
     * "WEEKLY" mode.
     */
    public static void markWeekly(UUID uuid) { active.put(uuid, new Start(System.nanoTime(), "WEEKLY", 100, new ArrayList<>())); }
    /** Records a loot description for the active battle, keeping at most 12; ignored when no battle is active. */
    public static void reward(UUID uuid, String description) {
        // The 13th and later descriptions are dropped.
        Start start = active.get(uuid); if (start != null && start.loot.size() < 12) start.loot.add(description);
    }
    public static boolean isWeekly(UUID uuid) { Start s = active.get(uuid); return s != null && s.mode.equals("WEEKLY"); }
    public static void cancel(UUID uuid) { active.remove(uuid); fainted.remove(uuid); }
    /**
     * A faint only counts while a battle is active, and begin, cancel and finish clear it.
     */
    public static void markFainted(UUID uuid) { if (active.containsKey(uuid)) fainted.add(uuid); }
    public static boolean hadFainted(UUID uuid) { return fainted.contains(uuid); }

    public static List<Entry> entries(UUID uuid) {
        // Reading a history keeps it in use, so it is no longer marked for eviction.
        offlineDirty.remove(uuid);
        return histories.computeIfAbsent(uuid, key -> {
            try {
                File f = file(key);
                // A missing file, or one larger than 262,144 bytes, is treated as an empty
                // history.
                if (!f.exists() || f.length() > 262_144) return new ArrayList<>();
                List<Entry> loaded = GSON.fromJson(Files.readString(f.toPath()), new TypeToken<List<Entry>>(){}.getType());
                // The first historyLimit entries are kept, which are the newest ones because
                // finish adds at the front, and they are copied into a list that can be changed.
                return loaded == null ? new ArrayList<>() : new ArrayList<>(loaded.subList(0, Math.min(loaded.size(), CobbleChallengeConfig.historyLimit)));
            } catch (Exception e) {
                CobbleChallengeMod.LOGGER.error("Cannot read history for {}", key, e);
                return new ArrayList<>();
            }
        });
    }

    public static void finish(class_3222 player, BattleHandler.ChallengeInfo info, String result,
                              int turns, int points) {
        // Active and fainted state are cleared before anything else, so a finish with no matching
        // begin returns early and writes no entry.
        Start start = active.remove(player.method_5667());
        fainted.remove(player.method_5667());
        if (start == null) return;
        // Truncates to whole seconds, so 90.7 seconds is recorded as 90.
        long seconds = Math.max(0L, (System.nanoTime() - start.nanoTime) / 1_000_000_000L);
        // Weekly results are recorded even when battle history is disabled, because this runs
        // before that check.
        if (start.mode.equals("WEEKLY")) {
            try {
                WeeklyChallenge.finish(player, result.equals("VICTORY"), turns, seconds);
            } catch (RuntimeException e) {
                // A failed weekly record must not stop the rest of the battle cleanup.
                CobbleChallengeMod.LOGGER.error("Could not record weekly result for {}; battle cleanup will continue", player.method_5667(), e);
                player.method_7353(class_2561.method_43470("§cYour weekly result could not be recorded. Contact an administrator; battle recovery will continue."), false);
            }
        }
        if (!CobbleChallengeConfig.enableBattleHistory) return;
        List<Entry> list = entries(player.method_5667());
        list.add(0, new Entry(System.currentTimeMillis(), start.mode, start.level, result, turns, seconds, points,
                String.join(", ", start.loot), streakReason(info, start.mode)));
        while (list.size() > CobbleChallengeConfig.historyLimit) list.remove(list.size() - 1);
        dirty.add(player.method_5667());
    }

    /** Explains the server rule that made a challenge eligible or not for win streaks. */
    public static String streakReason(BattleHandler.ChallengeInfo info, String mode) {
        // Rules are checked in order, and the first failing one is the reason shown.
        if (!CobbleChallengeConfig.enableStreaks) return "Streaks disabled";
        if (info.isDraft() || info.isMaster() || info.isSpire() || mode.equals("WEEKLY")) return "Separate game mode";
        if (!info.levelSync()) return "Level Sync is OFF";
        if (info.level() < 50) return "Level below 50";
        if (info.maxIVs()) return "Max IVs is ON";
        if (info.allowLegendaries()) return "Legendaries are allowed";
        return "Eligible for win streak";
    }
    public static void save() {
        // Loops over a copy because successful writes remove IDs from dirty during the loop.
        for (UUID id : new HashSet<>(dirty))
            if (offlineDirty.contains(id) ? writeNow(id) : DeferredJsonWriter.submit(file(id), histories.get(id))) {
                dirty.remove(id); if (offlineDirty.remove(id)) histories.remove(id);
            }
    }
    private static boolean writeNow(UUID id) {
        return DeferredJsonWriter.writeCritical(file(id), histories.get(id), "battle history");
    }
    public static void disconnect(UUID id) {
        // A battle still running at disconnect is dropped without an entry. The history leaves memory
        // only once it is on disk; if the immediate write fails, it stays and is marked for later eviction.
        cancel(id);
        // If the list is not dirty or the write succeeds it is removed from memory; otherwise it
        // stays and save retries it.
        if (dirty.contains(id) && writeNow(id)) dirty.remove(id);
        if (!dirty.contains(id)) histories.remove(id); else offlineDirty.add(id);
    }
}
