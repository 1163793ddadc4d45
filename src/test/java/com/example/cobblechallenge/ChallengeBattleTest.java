/*
 * Runs the standard challenge end to end by sending text commands ("join", "use", "click", "win",
 * "lose", "leave") to one shared example host, then checks the outcome through the mod's static
 * managers and the JSON files under config/. Each test first calls joinAt, which advances the
 * static spot by 100 and places the new player there. npcNear then finds that test's NPC by
 * matching its coordinate against spot, so NPCs left by earlier tests are ignored. startBattle
 * opens the screen and starts the battle. opponents, sharedTypes, levels and assertSixAt read the
 * trainer team and the party back. A test that changes CobbleChallengeConfig puts the old value
 * back in finally, because the static config is shared by every test in the class.
 */
package com.example.cobblechallenge;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.TrainerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.cobblechallenge.client.gui.ChallengeScreen;
import com.example.cobblechallenge.entity.ChallengeNpcEntity;
import com.example.cobblechallenge.logic.BattleHandler;
import com.example.cobblechallenge.logic.BattleHistory;
import com.example.cobblechallenge.logic.LevelSyncBackupManager;
import com.example.cobblechallenge.logic.TrainerStyles;
import com.example.cobblechallenge.network.FeatureViewPayload;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.DeferredJsonWriter;
import com.example.cobblechallenge.util.PointManager;
import com.example.cobblechallenge.util.StreakManager;
import example.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The standard challenge: challenge NPC, challenge screen, battle, rewards, level sync, history and the data files. */
class ChallengeBattleTest {
    /**
     * One host for the whole class, created once by start; every helper reads host.player(), which
     * is whoever joined or was switched to last.
     */
    static ExampleHost host;
    /**
     * Starts at 0 and grows by 100 on each joinAt, so the first player is at 100 and the second at
     * 200; npcNear compares against this value, and a rejoin that reuses it keeps the same NPC.
     */
    static int spot;

    /**
     * Runs once per class: TestHost.start first deletes the config and world folders, so files
     * such as the level-sync backups and history start empty.
     */
    @BeforeAll
    static void start() { host = TestHost.start(); }

    /** An op player placed away from the other tests' NPCs, with the given catches ("charmander 30"). */
    static class_3222 joinAt(String name, String... catches) {
        // The op flag is what lets this player run "/ch npc spawn"; refusedSpawnsRemovalsAndStarts
        // shows that a player joined without it spawns nothing.
        host.handle("join " + name + " op");
        spot += 100;
        host.player().method_5808(spot, 64, 0, 0f, 0f);
        host.handle("tick");
        // Each "charmander 30" becomes "catch charmander 30", adding the Pokémon to the party in
        // this order; levels(id) later reports them in the same order, e.g. [30, 70].
        for (String c : catches) host.handle("catch " + c);
        return host.player();
    }

    /**
     * Searches the client world when client is true and the server world otherwise; the two hold
     * different entity objects for the same NPC, and null comes back when no NPC sits at spot.
     */
    static ChallengeNpcEntity npcNear(boolean client) {
        var world = client ? class_310.method_1551().field_1687 : host.server().world();
        // Uses exact == on the coordinate and takes the first match, so only an NPC standing
        // exactly at the current spot counts.
        return world.entities().stream().filter(e -> e instanceof ChallengeNpcEntity && e.method_23317() == spot)
                .map(e -> (ChallengeNpcEntity) e).findFirst().orElse(null);
    }

    static List<Pokemon> opponents() {
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(host.player());
        // A failed start leaves no battle, so this fails with a readable message instead of
        // throwing later.
        assertNotNull(battle, "no battle started");
        // Only TrainerBattleActor sides are kept, which drops the player's own Pokémon;
        // getOriginalPokemon yields the Pokemon objects whose level, species and types the asserts
        // read.
        return battle.getActors().stream().filter(a -> a instanceof TrainerBattleActor)
                .flatMap(a -> a.getPokemonList().stream()).map(BattlePokemon::getOriginalPokemon).toList();
    }

    /**
     * Intersects the type names of the whole team: Charmander {fire} and Charizard {fire, flying}
     * give {fire}; an empty team returns null because shared is never set.
     */
    static Set<String> sharedTypes(List<Pokemon> team) {
        Set<String> shared = null;
        for (Pokemon p : team) {
            // The copy into a HashSet is needed because Set.of is immutable, and the first set
            // becomes the running result that retainAll shrinks.
            Set<String> t = new HashSet<>(Set.of(p.getPrimaryType().getName()));
            if (p.getSecondaryType() != null) t.add(p.getSecondaryType().getName());
            if (shared == null) shared = t; else shared.retainAll(t);
        }
        return shared;
    }

    static List<Integer> levels(UUID id) {
        List<Integer> out = new ArrayList<>();
        for (Pokemon p : Cobblemon.INSTANCE.getStorage().getParty(id)) out.add(p.getLevel());
        return out;
    }

    /**
     * Checks exactly six Pokémon, each at the given level, and none labelled legendary or
     * mythical; p.toString() names the offender in the failure message.
     */
    static void assertSixAt(int level, List<Pokemon> team) {
        assertEquals(6, team.size());
        for (Pokemon p : team) {
            assertEquals(level, p.getLevel());
            assertFalse(p.getSpecies().getLabels().contains("legendary") || p.getSpecies().getLabels().contains("mythical"), p.toString());
        }
    }

    /** Opens the NPC's screen and presses START BATTLE (button 5 with a fixed level), after toggling the given switches. */
    static String startBattle(int... toggles) {
        // "use" opens the screen of the NPC in reach, and each toggle is clicked before START
        // BATTLE; levelSyncLowersRaisesAndRestoresOnEveryEnd passes 3 to turn level sync off.
        host.handle("use");
        for (int t : toggles) host.handle("click " + t);
        // Returns the host output of the start, which callers search for "BATTLE STARTED" or a
        // refusal text.
        return host.handle("click 5");
    }

    @Test
    void standardChallengeFromSpawnToRewardsAndRemoval() {
        UUID id = joinAt("Steve", "charmander 30", "squirtle 70").method_5667();
        assertTrue(host.handle("/ch npc spawn 50").contains("Challenge NPC (Lv 50) spawned!"));
        ChallengeNpcEntity onClient = npcNear(true);
        // The client copy is a different object from the server entity, yet it must still carry
        // the fixed level 50.
        assertNotSame(npcNear(false), onClient);
        assertEquals(50, onClient.getFixedLevel());

        host.handle("use");
        assertInstanceOf(ChallengeScreen.class, class_310.method_1551().field_1755);
        assertTrue(host.handle("screen").contains("LEVEL 50"));
        // The screen is already open from the line above, so button 5 is pressed directly instead
        // of through startBattle.
        assertTrue(host.handle("click 5").contains("BATTLE STARTED"));
        List<Pokemon> team = opponents();
        assertSixAt(50, team);
        assertFalse(sharedTypes(team).isEmpty(), "trainer style: one shared type, got " + team);

        // A second start while the first battle runs is refused, and the first battle keeps
        // running.
        assertTrue(startBattle().contains("You already have an active challenge"));
        host.handle("turn 3");
        host.handle("win");
        // A 3-turn win at level 50 pays 75 points, starts the streak at 1 and gives 50 relic
        // coins; the history entry records the same numbers.
        assertEquals(75, PointManager.getPoints(id));
        assertEquals(1, StreakManager.getStreak(id));
        assertTrue(host.handle("inv").contains("50 cobblemon:relic_coin"));
        // Index 0 is the newest entry, as historyCommandShowsTheBattlesNewestFirst shows.
        BattleHistory.Entry entry = BattleHistory.entries(id).get(0);
        assertEquals(List.of("STANDARD", 50, "VICTORY", 3, 75, "50 Relic Coins"),
                List.of(entry.mode(), entry.level(), entry.result(), entry.turns(), entry.points(), entry.loot()));

        assertTrue(startBattle().contains("BATTLE STARTED"));
        host.handle("lose");
        // A loss resets the streak to 0 but takes no points away, so 75 remains.
        assertEquals(0, StreakManager.getStreak(id));
        assertEquals(75, PointManager.getPoints(id));

        ChallengeNpcEntity npc = npcNear(false);
        assertTrue(host.handle("/ch npc remove").contains("Challenge NPC (Lv 50) removed!"));
        assertTrue(npc.method_31481());
    }

    @Test
    void aStreakMilestoneDropsTheCoinsThatDoNotFit() {
        UUID id = joinAt("Misty", "squirtle 50").method_5667();
        class_1792 coin = class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", "relic_coin"));
        var main = host.player().method_31548().field_7547;
        // Every main slot is filled with 64 coins, then slot 0 drops to 12, leaving room for 52:
        // the 50 battle coins and 2 of the 5 streak coins fit, and the remaining 3 must be
        // dropped.
        for (int i = 0; i < main.size(); i++) main.set(i, new class_1799(coin, 64));
        main.set(0, new class_1799(coin, 12)); // room for the 50 battle coins and 2 of the 5 streak coins
        // Streak 4 plus this win reaches 5, the milestone that pays the 5 bonus coins.
        StreakManager.setStreak(id, 4);
        host.handle("/ch npc spawn 50");
        assertTrue(startBattle().contains("BATTLE STARTED"));
        assertTrue(host.handle("win").contains("+ 5 Bonus Relic Coins for 5 win streak!"));
        assertEquals(64, main.get(0).method_7947());
        // The overflow is found in the server world by the entity's toString, which must read
        // exactly 3 relic coins.
        assertTrue(host.server().world().entities().stream().anyMatch(e -> e.toString().equals("ItemEntity[3 cobblemon:relic_coin]")));
    }

    @Test
    void historyCommandShowsTheBattlesNewestFirst() {
        joinAt("Hana", "charmander 40");
        host.handle("/ch npc spawn 30");
        startBattle();
        host.handle("turn 2");
        host.handle("win");
        startBattle();
        host.handle("lose");
        // Clearing the received payloads first means the FeatureViewPayload found next comes from
        // the history command.
        host.player().received.clear();
        host.handle("/ch history");
        FeatureViewPayload view = (FeatureViewPayload) host.player().received.stream()
                .filter(p -> p instanceof FeatureViewPayload).findFirst().orElseThrow();
        assertEquals("history", view.kind());
        String body = view.body();
        int defeat = body.indexOf("STANDARD Lv 30 | DEFEAT"), victory = body.indexOf("STANDARD Lv 30 | VICTORY");
        // DEFEAT must appear before VICTORY in the body because the newer battle is listed first.
        assertTrue(defeat >= 0 && victory > defeat, body);
        assertTrue(body.contains("2 turns / 0s / +") && body.contains("Items: 30 Relic Coins"), body);
    }

    @Test
    void leavingAndJoiningAgainAtOnceKeepsEveryHistoryEntry() {
        UUID id = joinAt("Red", "charmander 40").method_5667();
        host.handle("/ch npc spawn 50");
        startBattle();
        host.handle("win");
        // Leaving and rejoining at once must not replace the first entry with a stale or empty
        // list, so two entries are expected after the second win.
        host.handle("leave");
        host.handle("join Red op");
        // A rejoin does not go through joinAt, so the player is placed back at the same spot to
        // reach the same NPC.
        host.player().method_5808(spot, 64, 0, 0f, 0f);
        host.handle("tick");
        startBattle();
        host.handle("win");
        assertEquals(2, BattleHistory.entries(id).size());
    }

    @Test
    void trainerStylesKeepOneTypePerNpcAndOffGivesTheRandomTeam() {
        joinAt("Tia", "charmander 50");
        host.handle("/ch npc spawn 50");
        class_1297 npc = npcNear(false);
        startBattle();
        Set<String> style = sharedTypes(opponents());
        host.handle("win");
        for (int i = 0; i < 3; i++) {
            // Three fresh teams generated for the same NPC at level 50 must each share a type with
            // the first battle's team, which shows the style is tied to the NPC.
            List<Pokemon> again = List.of(TrainerStyles.generate(npc, 50, false, false));
            assertSixAt(50, again);
            Set<String> shared = sharedTypes(again);
            shared.retainAll(style);
            assertFalse(shared.isEmpty(), "style changed for the same NPC: " + style + " vs " + again);
        }

        // Switching styles off changes static config seen by the whole class, hence the finally.
        CobbleChallengeConfig.enableTrainerStyles = false;
        try {
            assertTrue(startBattle().contains("BATTLE STARTED"));
            List<Pokemon> all = new ArrayList<>(opponents());
            assertSixAt(50, all);
            host.handle("win");
            // Two generated teams are added to the battle team for 18 Pokémon, and subList(12, 18)
            // is the second generated team.
            for (int i = 0; i < 2; i++) all.addAll(List.of(TrainerStyles.generate(npc, 50, false, false)));
            assertSixAt(50, all.subList(12, 18));
            // Eighteen random Pokémon practically never share one type.
            assertTrue(sharedTypes(all).isEmpty(), "switch off still styled: " + all);
        } finally {
            CobbleChallengeConfig.enableTrainerStyles = true;
        }
    }

    @Test
    void levelSyncLowersRaisesAndRestoresOnEveryEnd() throws Exception {
        UUID id = joinAt("Lena", "charmander 30", "squirtle 70").method_5667();
        host.handle("/ch npc spawn 50");
        // Holds the backups of battles still running; each player's UUID appears in it only while
        // their levels are synced.
        Path backups = Path.of("config/cobble_challenge_active_level_syncs.json");

        // On: levels move to 50, the backup is on disk until the win restores them and archives it.
        startBattle();
        // Both party members move to the NPC level, so 30 is raised and 70 is lowered to 50.
        assertEquals(List.of(50, 50), levels(id));
        assertTrue(LevelSyncBackupManager.hasPending(id) && Files.readString(backups).contains(id.toString()));
        host.handle("win");
        assertEquals(List.of(30, 70), levels(id));
        assertFalse(LevelSyncBackupManager.hasPending(id) || Files.readString(backups).contains(id.toString()));
        // After the win, the backup leaves the pending file and is kept per player under
        // recovery/levels.
        assertTrue(Files.exists(Path.of("config/cobble_challenge/recovery/levels/" + id + ".json")));

        // Off: levels stay, and the win does not count for the streak.
        int streak = StreakManager.getStreak(id);
        // Toggle 3 turns level sync off, so the party keeps 30 and 70 and no backup is written.
        assertTrue(startBattle(3).contains("BATTLE STARTED"));
        assertEquals(List.of(30, 70), levels(id));
        assertFalse(LevelSyncBackupManager.hasPending(id));
        // A win without level sync is reported as invalid for the streak, and the streak stays at
        // its earlier value.
        assertTrue(host.handle("win").contains("Streak invalid: Level Sync MUST be ON."));
        assertEquals(streak, StreakManager.getStreak(id));

        // Leaving mid-battle restores the levels and ends the challenge.
        startBattle();
        assertEquals(List.of(50, 50), levels(id));
        host.handle("leave");
        assertEquals(List.of(30, 70), levels(id));
        assertFalse(LevelSyncBackupManager.hasPending(id) || BattleHandler.hasTrackedChallenge(id));
        // the history left memory with the player; it is read back from disk
        assertEquals("DISCONNECTED", BattleHistory.entries(id).get(0).result());
    }

    @Test
    void refusedSpawnsRemovalsAndStarts() {
        UUID id = joinAt("Rex", "charmander 30").method_5667();
        // 55 is refused because spawn levels must be multiples of 10.
        assertTrue(host.handle("/ch npc spawn 55").contains("Level must be a multiple of 10"));
        // The player stands at a fresh spot, so no NPC is within 10 blocks.
        assertTrue(host.handle("/ch npc remove").contains("No Challenge NPC found within 10 blocks."));
        assertNull(npcNear(false));
        // Joined without op, so the spawn below must fail.
        host.handle("join Pleb");
        host.player().method_5808(spot, 64, 0, 0f, 0f);
        host.handle("/ch npc spawn 50");
        assertNull(npcNear(false), "a non-op spawned an NPC");

        // Switches the host back to Rex, the op player, who spawns the NPC and opens its screen.
        host.handle("as Rex");
        host.handle("/ch npc spawn 50");
        host.handle("use");
        // Moving 20 away after the screen opened makes the server refuse the start, and no
        // challenge is tracked.
        host.player().method_5808(spot + 20, 64, 0, 0f, 0f);
        assertTrue(host.handle("click 5").contains("Invalid or too distant Challenge NPC."));
        assertFalse(BattleHandler.hasTrackedChallenge(id));

        // A start that fails (a fainted party) restores the synced levels and leaves no trace.
        host.player().method_5808(spot, 64, 0, 0f, 0f);
        host.handle("tick");
        startBattle();
        // Losing faints the party, because the battle sets every standing Pokémon of the losing
        // side to 0 health, so the next start cannot begin.
        host.handle("lose");
        int entries = BattleHistory.entries(id).size();
        assertTrue(startBattle().contains("Failed to start battle"));
        // The failed start must undo the sync and return Charmander to 30 without adding a history
        // entry.
        assertEquals(List.of(30), levels(id));
        assertFalse(LevelSyncBackupManager.hasPending(id) || BattleHandler.hasTrackedChallenge(id));
        assertEquals(entries, BattleHistory.entries(id).size());
    }

    @Test
    void historyIsWrittenIntoItsNewFolder() throws Exception {
        UUID id = joinAt("Ada", "charmander 30").method_5667();
        host.handle("/ch npc spawn 20");
        startBattle();
        host.handle("win");
        // History writes are deferred; the ticks and flush make sure the file is on disk before it
        // is read.
        host.handle("tick 200");
        DeferredJsonWriter.flush();
        assertTrue(Files.readString(Path.of("config/cobble_challenge/history/" + id + ".json")).contains("VICTORY"));
    }
}
