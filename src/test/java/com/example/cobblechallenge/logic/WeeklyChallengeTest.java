/*
 * Tests the weekly challenge end to end: starting next to a level 100 challenge NPC, ranking wins
 * by turns then seconds, the one team every player meets that week, the weekly title, and how a
 * moment in time maps to its week. request waits out the per-action throttle, clears the player's
 * received payloads, runs a command and returns the newest payload of the wanted type, failing if
 * none came. view takes that payload's body. opponents reads the trainer side's Pokémon from the
 * current player's battle as "Species level" strings.
 */
package com.example.cobblechallenge.logic;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.TrainerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.example.cobblechallenge.TestHost;
import com.example.cobblechallenge.network.FeatureViewPayload;
import com.example.cobblechallenge.network.OpenTitleScreenPayload;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.DeferredJsonWriter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import example.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.class_8710;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The weekly challenge: start next to a Lv 100 NPC, ranking, the shared team, the title and the week rule. */
class WeeklyChallengeTest {
    static ExampleHost host;

    @BeforeAll
    static void start() { host = TestHost.start(); }

    /** Runs a feature command and returns the last payload of that type the player received. */
    static <T extends class_8710> T request(String command, Class<T> type) throws InterruptedException {
        Thread.sleep(260); // FeatureRequestGate allows one request per action every 250 ms
        // Clearing first means the search below only sees replies to this command.
        host.player().received.clear();
        host.handle(command);
        List<class_8710> got = host.player().received;
        for (int i = got.size() - 1; i >= 0; i--) if (type.isInstance(got.get(i))) return type.cast(got.get(i));
        return fail("no " + type.getSimpleName() + " after " + command);
    }

    static String view(String command) throws InterruptedException {
        return request(command, FeatureViewPayload.class).body();
    }

    static List<String> opponents() {
        // Expects the player to be in a battle. Only trainer actors are kept, so the player's own
        // Pokémon are left out.
        return BattleRegistry.getBattleByParticipatingPlayer(host.player()).getActors().stream()
                .filter(a -> a instanceof TrainerBattleActor).flatMap(a -> a.getPokemonList().stream())
                .map(BattlePokemon::getOriginalPokemon).map(p -> p.getSpecies().getName() + " " + p.getLevel()).toList();
    }

    @Test
    void weeklyBattleIsRankedRecordedAndSharedAndGivesTheTitle() throws Exception {
        host.handle("join Alex op");
        UUID alex = host.player().method_5667();
        host.handle("catch charmander 30");
        host.handle("/ch npc spawn 100");
        // The level 30 Charmander is enough to start; the opposing team is at level 100
        // regardless.
        assertEquals("battle_started", request("/ch weekly start", FeatureViewPayload.class).kind());
        // The battle is tracked as a challenge and marked weekly in the history.
        assertTrue(BattleHandler.hasTrackedChallenge(alex) && BattleHistory.isWeekly(alex));
        List<String> team = opponents();
        assertEquals(6, team.size());
        assertTrue(team.stream().allMatch(p -> p.endsWith(" 100")), team.toString());
        // The turn count set here is what the win records: the ranking then shows 2 turns and 0s.
        host.handle("turn 2");
        assertTrue(host.handle("win").contains("Weekly victory!"));

        assertTrue(view("/ch weekly").contains("1. Alex / 2 turns / 0s"));
        assertTrue(view("/ch history").contains("WEEKLY Lv 100 | VICTORY"));

        host.handle("join Bob");
        host.handle("catch squirtle 20");
        assertEquals("battle_started", request("/ch weekly start", FeatureViewPayload.class).kind());
        // Bob meets the exact same list, so the team is fixed for the week, not picked per player.
        assertEquals(team, opponents(), "the second player met another team");
        host.handle("turn 5");
        host.handle("win");
        String ranking = view("/ch weekly");
        assertTrue(ranking.indexOf("1. Alex / 2 turns") < ranking.indexOf("2. Bob / 5 turns"), ranking);
        // Bob ranks second, so he does not unlock the title.
        assertFalse(request("/ch title", OpenTitleScreenPayload.class).unlockedTitles().contains(PrestigeManager.TEAM_WEEKLY));

        host.handle("as Alex");
        // Back as Alex, who ranks first, the title is unlocked.
        assertTrue(request("/ch title", OpenTitleScreenPayload.class).unlockedTitles().contains(PrestigeManager.TEAM_WEEKLY));

        // The week's team is saved, so a restart keeps it.
        WeeklyChallenge.save();
        // Saves go through the deferred writer, so the flush makes the file readable now.
        DeferredJsonWriter.flush();
        JsonObject saved = JsonParser.parseString(Files.readString(Path.of("config/cobble_challenge/weekly.json"))).getAsJsonObject();
        assertEquals(WeeklyChallenge.week(), saved.get("week").getAsString());
        assertEquals(6, saved.getAsJsonArray("team").size());
    }

    @Test
    void startRefusalsAnswerWithTheirMessage() throws Exception {
        host.handle("join Nia op");
        host.handle("catch pikachu 50");
        // Puts the player away from any NPC before the first attempt.
        host.player().method_5808(500, 64, 0, 0f, 0f);
        assertTrue(view("/ch weekly start").contains("No general or Lv 100 Challenge NPC is close enough."));
        host.handle("/ch npc spawn 50");
        // A level 50 NPC nearby does not count; only a general or level 100 one does.
        assertTrue(view("/ch weekly start").contains("No general or Lv 100 Challenge NPC is close enough."));

        host.handle("/ch npc spawn 100");
        // Changed directly on the config and restored in finally, so later checks see the
        // challenge enabled.
        CobbleChallengeConfig.enableWeeklyChallenge = false;
        try {
            assertTrue(view("/ch weekly start").contains("The weekly challenge is disabled"));
            assertTrue(view("/ch weekly").contains("The weekly challenge is disabled"));
        } finally {
            CobbleChallengeConfig.enableWeeklyChallenge = true;
        }
        UUID nia = host.player().method_5667();
        // The refused attempts started no tracked challenge.
        assertFalse(BattleHandler.hasTrackedChallenge(nia));

        assertEquals("battle_started", request("/ch weekly start", FeatureViewPayload.class).kind());
        // A second start during the running battle is refused.
        assertTrue(view("/ch weekly start").contains("You already have an active challenge!"));
        // A lost weekly battle is not ranked.
        host.handle("lose");
        assertTrue(WeeklyChallenge.scores().stream().noneMatch(s -> s.name().equals("Nia")));
    }

    @Test
    void rankingByFewestTurnsThenSecondsKeepsEachPlayersBest() {
        class_3222[] p = new class_3222[3];
        for (int i = 0; i < 3; i++) {
            host.handle("join Rank" + i);
            p[i] = host.player();
        }
        // Arguments are player, won, turns and seconds. Fewest turns ranks first; equal turns go
        // to fewer seconds.
        WeeklyChallenge.finish(p[0], true, 40, 30);
        WeeklyChallenge.finish(p[1], true, 40, 20);
        WeeklyChallenge.finish(p[2], true, 30, 900);
        WeeklyChallenge.finish(p[0], true, 41, 1);   // worse: more turns
        WeeklyChallenge.finish(p[1], true, 40, 25);  // worse: same turns, more seconds
        WeeklyChallenge.finish(p[1], false, 1, 1);   // a loss never counts
        // Rank2 leads with 30 turns despite 900 seconds. Rank1 beats Rank0 at 40 turns with 20
        // seconds against 30.
        assertEquals(List.of(new WeeklyChallenge.Score("Rank2", 30, 900), new WeeklyChallenge.Score("Rank1", 40, 20),
                new WeeklyChallenge.Score("Rank0", 40, 30)), ranked());
        // 40 turns in 10 seconds beats Rank1's 40 turns and 20 seconds, so Rank0 moves to second.
        WeeklyChallenge.finish(p[0], true, 40, 10);  // better: same turns, fewer seconds
        assertEquals(List.of("Rank2", "Rank0", "Rank1"), ranked().stream().map(WeeklyChallenge.Score::name).toList());
        // Neither of these two ranks first overall, so neither holds the title.
        assertFalse(WeeklyChallenge.hasTitle(p[0].method_5667()) || WeeklyChallenge.hasTitle(p[1].method_5667()));
    }

    static List<WeeklyChallenge.Score> ranked() {
        // Keeps only this test's players, since scores from other tests share the same week.
        return WeeklyChallenge.scores().stream().filter(s -> s.name().startsWith("Rank")).toList();
    }

    @Test
    void weekStartsOnMondayUtc() {
        assertEquals("2025-01-06", WeeklyChallenge.weekOf(Instant.parse("2025-01-12T23:59:59Z")));
        assertEquals("2025-01-13", WeeklyChallenge.weekOf(Instant.parse("2025-01-13T00:00:00Z")));
        assertEquals("2025-01-13", WeeklyChallenge.weekOf(Instant.parse("2025-01-15T12:00:00Z")));
        assertEquals("2024-12-30", WeeklyChallenge.weekOf(Instant.parse("2025-01-01T08:00:00Z")));
    }
}
