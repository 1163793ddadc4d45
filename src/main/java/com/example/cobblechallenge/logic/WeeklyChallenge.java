package com.example.cobblechallenge.logic;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.util.ChallengeNpcRules;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.DeferredJsonWriter;
import com.example.cobblechallenge.util.TeamGenerator;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_2487;
import net.minecraft.class_3222;

/**
 * The weekly challenge: one saved level 100 opponent team a week (Monday, UTC) for everyone,
 * ranked by fewest turns, then shortest battle. The winner of a week keeps a cosmetic title.
 */
public final class WeeklyChallenge {
    public record Score(String name, int turns, long seconds) {}

    /** The saved document: the current week, its team as SNBT, its results and past winners. */
    private static final class Data {
        String week = "";
        List<String> team = new ArrayList<>();
        Map<UUID, Score> results = new HashMap<>();
        Set<UUID> champions = new HashSet<>();
    }

    private static final Comparator<Score> RANKING = Comparator.comparingInt(Score::turns)
            .thenComparingLong(Score::seconds).thenComparing(Score::name);
    private static final Gson GSON = new Gson();
    private static final File FILE = FabricLoader.getInstance().getConfigDir().resolve("cobble_challenge/weekly.json").toFile();

    private static Data data = null;
    private static boolean dirty = false;
    /** Becomes false after a failed load; saves are refused so the file on disk is kept. */
    private static boolean readable = true;
    /** Running attempts: player -> the week the attempt started in. */
    private static final Map<UUID, String> attempts = new HashMap<>();

    private WeeklyChallenge() {}

    /** The Monday (UTC) that starts the current week, e.g. "2025-01-06". */
    public static String week() {
        return weekOf(Instant.now());
    }

    static String weekOf(Instant instant) {
        return instant.atZone(ZoneOffset.UTC).toLocalDate()
                .with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toString();
    }

    /** Starts the weekly battle; null when it started, else the message to show the player. */
    public static synchronized String start(class_3222 player) {
        if (!CobbleChallengeConfig.enableWeeklyChallenge) {
            return "The weekly challenge is disabled by the server configuration (enableWeeklyChallenge).";
        }
        if (!current()) return "The weekly challenge data could not be read. Contact an administrator.";
        UUID uuid = player.method_5667();
        // Checked first: a running challenge would otherwise be taken for the weekly one below.
        if (BattleHandler.hasActiveChallenge(player)) return "You already have an active challenge! Finish it first.";
        class_1297 npc = nearestNpc(player);
        if (npc == null) return "No general or Lv 100 Challenge NPC is close enough. Stand next to one.";
        Pokemon[] team;
        try {
            team = team(player);
        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.error("Cannot prepare the weekly team for {}", data.week, e);
            return "The weekly opponent team could not be prepared. Contact an administrator.";
        }
        BattleHandler.startWeeklyBattle(player, npc, team);
        if (!BattleHandler.hasTrackedChallenge(uuid)) return "The weekly battle could not start.";
        // startWeeklyBattle recorded a standard history entry; this turns it into the weekly one.
        BattleHistory.markWeekly(uuid);
        attempts.put(uuid, data.week);
        return null;
    }

    /** Records a weekly result, keeping the player's best (fewest turns, then fewest seconds). */
    public static synchronized void finish(class_3222 player, boolean victory, int turns, long seconds) {
        String attemptWeek = attempts.remove(player.method_5667());
        if (!victory) return;
        if (!current()) throw new IllegalStateException("Weekly data is unreadable");
        // A battle started in a week that has ended since does not count for the new week.
        if (attemptWeek != null && !attemptWeek.equals(data.week)) return;
        Score score = new Score(player.method_5477().getString(), turns, seconds);
        Score best = data.results.get(player.method_5667());
        if (best == null || RANKING.compare(score, best) < 0) {
            data.results.put(player.method_5667(), score);
            dirty = true;
        }
    }

    /** This week's results, best first. */
    public static synchronized List<Score> scores() {
        if (!current()) return List.of();
        List<Score> list = new ArrayList<>(data.results.values());
        list.sort(RANKING);
        return list;
    }

    /** True for a player who has finished first in a week's ranking, this week's leader included. */
    public static synchronized boolean hasTitle(UUID uuid) {
        if (!current()) return false;
        return data.champions.contains(uuid) || uuid.equals(leader());
    }

    public static synchronized void cancel(UUID uuid) {
        attempts.remove(uuid);
    }

    public static synchronized void save() {
        if (data == null || !readable || !dirty) return;
        // dirty stays set when the writer refuses the submit, so the next save retries.
        if (DeferredJsonWriter.submit(FILE, data)) dirty = false;
    }

    /** The nearest challenge NPC that accepts a level 100 challenge from this player. */
    private static class_1297 nearestNpc(class_3222 player) {
        // canChallenge allows up to 8 blocks, so an 8 block box is enough.
        List<class_1297> npcs = player.method_37908().method_8390(class_1297.class, player.method_5829().method_1014(8.0),
                entity -> ChallengeNpcRules.canChallenge(player, entity, 100));
        return npcs.stream().min(Comparator.comparingDouble(entity -> entity.method_5858(player))).orElse(null);
    }

    /**
     * The week's team, made once at level 100 with max IVs and no legendaries and saved as SNBT.
     * Every start decodes fresh copies, so one battle never changes another's team.
     */
    private static Pokemon[] team(class_3222 player) throws Exception {
        if (data.team.isEmpty()) {
            List<String> saved = new ArrayList<>();
            for (Pokemon pokemon : TeamGenerator.generateRandomTeam(100, true, false)) {
                saved.add(pokemon.saveToNBT(player.method_56673(), new class_2487()).toString());
            }
            data.team = saved;
            dirty = true;
            save();
        }
        List<Pokemon> team = PartySnapshot.decode(PartySnapshot.parse(data.team), player.method_56673());
        team.removeIf(Objects::isNull);
        return team.toArray(new Pokemon[0]);
    }

    private static UUID leader() {
        return data.results.entrySet().stream()
                .min((a, b) -> RANKING.compare(a.getValue(), b.getValue()))
                .map(Map.Entry::getKey).orElse(null);
    }

    /** Loads on first use and starts a new week when the saved one has ended; false when unreadable. */
    private static boolean current() {
        if (data == null) load();
        if (!readable) return false;
        String week = week();
        if (!week.equals(data.week)) {
            // The ended week's leader keeps the title; the new week gets a new team.
            UUID winner = leader();
            if (winner != null) data.champions.add(winner);
            data.week = week;
            data.team = new ArrayList<>();
            data.results = new HashMap<>();
            dirty = true;
        }
        return true;
    }

    private static void load() {
        data = new Data();
        if (!FILE.exists()) return;
        try {
            Data loaded = GSON.fromJson(Files.readString(FILE.toPath(), StandardCharsets.UTF_8), Data.class);
            if (loaded == null) throw new IOException("Empty weekly document");
            if (loaded.week == null) loaded.week = "";
            if (loaded.team == null) loaded.team = new ArrayList<>();
            if (loaded.results == null) loaded.results = new HashMap<>();
            if (loaded.champions == null) loaded.champions = new HashSet<>();
            data = loaded;
        } catch (Exception e) {
            readable = false;
            CobbleChallengeMod.LOGGER.error("Invalid weekly challenge data; file preserved and weekly writes disabled", e);
        }
    }
}
