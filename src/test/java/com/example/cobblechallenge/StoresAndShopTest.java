/*
 * Drives one ExampleHost through chat commands, screen clicks and raw payloads, then checks the
 * point and streak stores, the config file, the shop and the leaderboard on both the server store
 * and the client's mirrored fields. The host starts once for the class in freshly emptied config
 * and world directories, so every test shares it and the files under config. Each test joins its
 * own player by a distinct name so balances do not collide. join returns the acting player's UUID,
 * lastReceived scans that player's received payloads newest first, and click finds a button by
 * label so tests need not hard-code indexes.
 */
package com.example.cobblechallenge;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.cobblechallenge.client.gui.ChallengeScreen;
import com.example.cobblechallenge.client.gui.ChallengeShopScreen;
import com.example.cobblechallenge.client.gui.LeaderboardScreen;
import com.example.cobblechallenge.network.BuyServicePayload;
import com.example.cobblechallenge.network.GachaResultPayload;
import com.example.cobblechallenge.network.RequestLeaderboardPayload;
import com.example.cobblechallenge.network.SyncLeaderboardPayload;
import com.example.cobblechallenge.network.SyncPointsPayload;
import com.example.cobblechallenge.network.SyncStreakPayload;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.DeferredJsonWriter;
import com.example.cobblechallenge.util.PointManager;
import com.example.cobblechallenge.util.StreakManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import example.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_8710;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Points and streak commands and stores, the config, one payload codec, the shop and the leaderboard. */
class StoresAndShopTest {
    /**
     * Set once in start, so players, balances and config values carry over from one test to the
     * next.
     */
    private static ExampleHost host;
    /**
     * Client object whose buttons list lines up with the host's click command and whose field_1755
     * is checked for the open screen.
     */
    private static final class_310 CLIENT = class_310.method_1551();
    /**
     * Relative to the working directory, the same config directory TestHost.start empties, so
     * files the mod writes can be read back here.
     */
    private static final Path CONFIG = Path.of("config");

    @BeforeAll
    static void start() {
        // The config and world directories are deleted first, so both stores start empty and the
        // config file holds the values the config test expects to find, such as historyLimit 30.
        host = TestHost.start();
    }

    /**
     * Adding " op" to the host command grants operator rights. The UUID is read from host.player()
     * after the join, which the tests take as the player just joined.
     */
    private static UUID join(String name, boolean op) {
        host.handle("join " + name + (op ? " op" : ""));
        return host.player().method_5667();
    }

    /**
     * Walks backwards so the newest payload of the type wins. Returns null when none arrived,
     * which an assertEquals then reports as a mismatch and assertNotNull as a failure.
     */
    private static <T extends class_8710> T lastReceived(Class<T> type) {
        List<class_8710> received = host.player().received;
        for (int i = received.size() - 1; i >= 0; i--) if (type.isInstance(received.get(i))) return type.cast(received.get(i));
        return null;
    }

    /** Clicks the first button of the open screen whose label starts with the given text. */
    private static String click(String label) {
        // The host's click command counts buttons from 1, so index i is sent as i + 1.
        List<class_339> buttons = CLIENT.buttons();
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).method_25369().getString().startsWith(label)) return host.handle("click " + (i + 1));
        }
        // fail always throws; its generic return type only lets it stand as the return value. The
        // message includes the screen dump so the labels that were present show up.
        return fail("no button " + label + " in " + host.handle("screen"));
    }

    /**
     * Throws if the file is missing or its top level is not a JSON object.
     */
    private static JsonObject readJson(String file) throws Exception {
        return JsonParser.parseString(Files.readString(CONFIG.resolve(file))).getAsJsonObject();
    }

    @Test
    void pointsCommandsReachTheStoreAndTheClient() {
        UUID pam = join("Pam", true);
        // Each admin change must update PointManager and also push a SyncPointsPayload, which the
        // client copies into ChallengeScreen.currentClientPoints.
        assertTrue(host.handle("/ch points add Pam 500").contains("Added §e500§a points to §ePam"));
        assertEquals(500, PointManager.getPoints(pam));
        assertEquals(new SyncPointsPayload(500), lastReceived(SyncPointsPayload.class));
        assertEquals(500, ChallengeScreen.currentClientPoints);
        // remove subtracts from the current balance: 500 - 120 = 380. The set that follows
        // replaces the balance outright with 40.
        host.handle("/ch points remove Pam 120");
        assertEquals(380, PointManager.getPoints(pam));
        assertEquals(380, ChallengeScreen.currentClientPoints);
        host.handle("/ch points set Pam 40");
        assertEquals(40, PointManager.getPoints(pam));
        assertEquals(40, ChallengeScreen.currentClientPoints);
        assertTrue(host.handle("/ch points get Pam").contains("Pam§6 has §e40§6 Challenge Points"));
    }

    @Test
    void streakSetReachesTheStoreAndTheClient() {
        UUID stu = join("Stu", true);
        // Like the points commands, the streak command must update the server store and push a
        // sync payload to the client.
        assertTrue(host.handle("/ch streak set Stu 7").contains("Set §eStu§6's streak to §e7"));
        assertEquals(7, StreakManager.getStreak(stu));
        assertEquals(new SyncStreakPayload(7), lastReceived(SyncStreakPayload.class));
        assertEquals(7, ChallengeScreen.currentClientStreak);
        // Without arguments the command reports the caller's own streak, here Stu's.
        assertTrue(host.handle("/ch streak").contains("Your current win streak: §a7"));
    }

    @Test
    void adminCommandRulesAndRefusals() {
        UUID nia = join("Nia", false);
        // A non-op player can read their own streak but none of the admin commands runs.
        for (String command : List.of("/ch points add Nia 500", "/ch points set Nia 500", "/ch streak set Nia 9", "/ch reload")) {
            String out = host.handle(command);
            // Only the absence of the [Challenger] tag is checked, so any refusal text passes; the
            // store reads below confirm nothing changed.
            assertFalse(out.contains("[Challenger]"), command + " -> " + out);
        }
        // A player never given points or a streak reads 0.
        assertEquals(0, PointManager.getPoints(nia));
        assertEquals(0, StreakManager.getStreak(nia));
        assertTrue(host.handle("/ch streak").contains("win streak: §a0"));

        UUID oli = join("Oli", true);
        host.handle("/ch points set Oli 30");
        // Removing more than the balance fails, takes nothing and syncs nothing.
        assertTrue(host.handle("/ch points remove Oli 50").contains("Oli has too few points (30) to remove 50."));
        assertEquals(30, PointManager.getPoints(oli));
        assertEquals(30, ChallengeScreen.currentClientPoints);
        // Amounts below the argument minimum and unknown players are refused.
        host.handle("/ch points add Oli 0");
        host.handle("/ch points set Oli -5");
        assertEquals(30, PointManager.getPoints(oli));
        // "Nobody" never joined, so the player argument cannot resolve and the command fails
        // outright.
        assertTrue(host.handle("/ch points add Nobody 5").contains("Command failed"));
        // Adding saturates at Integer.MAX_VALUE instead of wrapping negative.
        host.handle("/ch points set Oli 2147483000");
        // 2147483000 + 1000 = 2147484000, which is past 2147483647, so the balance must stop at
        // the maximum.
        host.handle("/ch points add Oli 1000");
        assertEquals(Integer.MAX_VALUE, PointManager.getPoints(oli));
    }

    @Test
    void storesAreSavedToTheirFilesAndLoadedBack() throws Exception {
        UUID uma = join("Uma", true);
        host.handle("/ch points set Uma 250");
        host.handle("/ch streak set Uma 3");
        host.handle("tick 200"); // the auto-save queues both stores
        // Queued saves are written before returning, so the reads below see them.
        DeferredJsonWriter.flush();
        JsonObject points = readJson("cobble_challenge_points.json");
        // The points file carries a version key and keeps balances under "balances". The streak
        // file, read next, maps UUID strings straight to numbers.
        assertEquals(2, points.get("version").getAsInt());
        assertEquals(250, points.getAsJsonObject("balances").get(uma.toString()).getAsInt());
        assertEquals(3, readJson("cobble_challenge_streaks.json").get(uma.toString()).getAsInt());

        // Overwriting both files and calling load proves the stores read them back: 250 becomes
        // 321 and 3 becomes 11.
        Files.writeString(CONFIG.resolve("cobble_challenge_points.json"),
                "{\"version\":2,\"balances\":{\"" + uma + "\":321},\"draftReceipts\":{}}");
        Files.writeString(CONFIG.resolve("cobble_challenge_streaks.json"), "{\"" + uma + "\":11}");
        PointManager.load();
        StreakManager.load();
        assertEquals(321, PointManager.getPoints(uma));
        assertEquals(11, StreakManager.getStreak(uma));
    }

    @Test
    void storeLoadRulesAndDamagedFiles() throws Exception {
        UUID vic = join("Vic", true);
        Path pointsFile = CONFIG.resolve("cobble_challenge_points.json");
        Path streakFile = CONFIG.resolve("cobble_challenge_streaks.json");
        // A legacy flat file loads and is copied once to a .pre-v2.bak before any rewrite.
        String legacy = "{\"" + vic + "\":77}";
        // A flat map from UUID to number, with no version key, is the legacy layout.
        Files.writeString(pointsFile, legacy);
        PointManager.load();
        assertEquals(77, PointManager.getPoints(vic));
        // The backup must hold the legacy text byte for byte.
        assertEquals(legacy, Files.readString(CONFIG.resolve("cobble_challenge_points.json.pre-v2.bak")));

        // A damaged file (a fractional balance) locks the points: nothing changes and nothing is written over it.
        String damaged = "{\"version\":2,\"balances\":{\"" + vic + "\":1.5},\"draftReceipts\":{}}";
        Files.writeString(pointsFile, damaged);
        PointManager.load();
        // Both an add and a set must be refused while the points are locked, leaving the 77 from
        // the legacy file.
        host.handle("/ch points add Vic 100");
        host.handle("/ch points set Vic 5");
        assertEquals(77, PointManager.getPoints(vic));
        // Saving while locked must leave the damaged file alone, so after the flush its text is
        // compared verbatim.
        PointManager.save();
        DeferredJsonWriter.flush();
        assertEquals(damaged, Files.readString(pointsFile));
        // A repaired file unlocks them again.
        Files.writeString(pointsFile, "{\"version\":2,\"balances\":{},\"draftReceipts\":{}}");
        PointManager.load();
        // After loading an empty balances map the set to 5 goes through.
        host.handle("/ch points set Vic 5");
        assertEquals(5, PointManager.getPoints(vic));

        // A negative streak locks the streaks the same way; with no file, load clears them and unlocks.
        Files.writeString(streakFile, "{\"" + vic + "\":-1}");
        StreakManager.load();
        host.handle("/ch streak set Vic 4");
        assertEquals(0, StreakManager.getStreak(vic));
        // Removing the file and loading again resets the streaks to empty and lifts the lock, so
        // the set to 4 now takes effect.
        Files.delete(streakFile);
        StreakManager.load();
        host.handle("/ch streak set Vic 4");
        assertEquals(4, StreakManager.getStreak(vic));
    }

    @Test
    void configLoadsValidatesAndReloads() throws Exception {
        join("Cal", true);
        Path file = CONFIG.resolve("cobble_challenge.json");
        // Kept so the finally block can restore the file and reload it, leaving the default values
        // for the later tests.
        String original = Files.readString(file);
        assertEquals(30, JsonParser.parseString(original).getAsJsonObject().get("historyLimit").getAsInt());
        try {
            // Each number here is out of range, and the lists mix valid and invalid entries, so
            // reload should clamp or drop values rather than fail.
            Files.writeString(file, """
                    {"historyLimit": 0, "masterVictoryHpLossPercentage": 150, "masterSpawnChanceBase": 500,
                     "streakAnnounceInterval": 0, "priceMysteryBox": -3, "leaderboardAnnounceLevels": [40, 45, 110],
                     "enabledShopTabs": ["misc", "bogus", "gacha"],
                     "gachaRewards": [{"id": "cobblemon:potion", "name": "P", "weight": 5, "minQty": 3, "maxQty": 1},
                                      {"id": "Not An Id!", "name": "X", "weight": 5, "minQty": 1, "maxQty": 1},
                                      {"id": "cobblemon:iron", "name": "I", "weight": 0, "minQty": 1, "maxQty": 1}]}
                    """);
            assertTrue(host.handle("/ch reload").contains("Configuration reloaded successfully"));
            // historyLimit 0 is raised to 5. HP loss 150 is lowered to 100, spawn chance 500 to
            // 100.0, announce interval 0 raised to 1 and mystery box price -3 raised to 0.
            assertEquals(5, CobbleChallengeConfig.historyLimit);
            assertEquals(100, CobbleChallengeConfig.masterVictoryHpLossPercentage);
            assertEquals(100.0, CobbleChallengeConfig.masterSpawnChanceBase);
            assertEquals(1, CobbleChallengeConfig.streakAnnounceInterval);
            assertEquals(0, CobbleChallengeConfig.priceMysteryBox);
            // Only 40 survives from the three announce levels.
            assertEquals(List.of(40), CobbleChallengeConfig.leaderboardAnnounceLevels);
            // The unknown tab "bogus" is dropped, and the valid tabs keep their order.
            assertEquals(List.of("misc", "gacha"), CobbleChallengeConfig.enabledShopTabs);
            // The reward with the malformed id and the one with weight 0 are dropped. The potion
            // remains with minQty 3, and its maxQty of 1 is raised to 3 so it is never below the
            // minimum.
            assertEquals(1, CobbleChallengeConfig.gachaRewards.size());
            assertEquals(3, CobbleChallengeConfig.gachaRewards.get(0).maxQty);
            // Keys the file lacked keep their values, and the rewrite stores the clamped values.
            assertEquals(5000, CobbleChallengeConfig.priceMaxIVs);
            JsonObject written = readJson("cobble_challenge.json");
            assertEquals(5, written.get("historyLimit").getAsInt());
            assertEquals(5000, written.get("priceMaxIVs").getAsInt());

            // A bad value rolls back every key of that file and leaves the file untouched; so does broken JSON.
            String bad = "{\"historyLimit\": 50, \"enabledShopTabs\": [\"pokeballs\"], \"priceMaxIVs\": \"abc\"}";
            Files.writeString(file, bad);
            assertTrue(host.handle("/ch reload").contains("could not be reloaded"));
            assertEquals(5, CobbleChallengeConfig.historyLimit);
            assertEquals(List.of("misc", "gacha"), CobbleChallengeConfig.enabledShopTabs);
            assertEquals(bad, Files.readString(file));
            Files.writeString(file, "{ \"historyLimit\": ");
            // load reports failure by returning false rather than throwing.
            assertFalse(CobbleChallengeConfig.load());
            assertEquals("{ \"historyLimit\": ", Files.readString(file));
        } finally {
            Files.writeString(file, original);
            // Runs even after a failed assertion, so a broken config file never carries over to
            // the other tests in this class.
            assertTrue(CobbleChallengeConfig.load());
        }
        assertEquals(30, CobbleChallengeConfig.historyLimit);
        // Six shop tabs are enabled again, up from the two the first reload left.
        assertEquals(6, CobbleChallengeConfig.enabledShopTabs.size());
    }

    @Test
    void aBuyWithTooFewPointsIsRefusedAndChargesAndGivesNothing() {
        UUID sam = join("Sam", true);
        host.handle("/ch points set Sam 10");
        // The first "Buy: 50" button is the Poké Ball at 50 points, against a balance of only 10.
        host.handle("/ch shop");
        assertTrue(click("Buy: 50").contains("Not enough points! You need 50 Pts for Poké Ball"));
        assertEquals(10, PointManager.getPoints(sam));
        // The refused buy also hands out no item.
        assertTrue(host.handle("inv").contains("inventory empty"));
        host.handle("close");
    }

    @Test
    void maxIvsServiceOnAPartySlot() {
        UUID sid = join("Sid", true);
        // The caught Charmander fills party slot 1, which the service acts on by default.
        host.handle("catch charmander 50");
        host.handle("/ch points set Sid 6000");
        host.handle("/ch shop");
        host.handle("click 7"); // the services tab
        // 6000 - 5000 leaves 1000, checked both in the store and in the client's synced field.
        assertTrue(click("Max IVs").contains("Service applied to Charmander (Slot 1): Max IVs for 5000 Pts!"));
        assertEquals(1000, PointManager.getPoints(sid));
        assertEquals(1000, ChallengeScreen.currentClientPoints);
        Pokemon charmander = Cobblemon.INSTANCE.getStorage().getParty(host.player()).get(0);
        // Each of the six stats must be at 31.
        for (var stat : List.of(Stats.HP, Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED))
            assertEquals(31, charmander.getIvs().get(stat));

        // An empty slot, too few points and a slot outside the party are refused without a charge.
        host.handle("/ch points set Sid 6000");
        // Slot 2 is empty because only one Pokémon was caught.
        click("Slot 2");
        assertTrue(click("Max IVs").contains("No Pokémon in party slot 2!"));
        host.handle("/ch points set Sid 100");
        assertTrue(click("Max IVs").contains("Not enough points! You need 5000 Pts."));
        host.handle("/ch points set Sid 6000");
        // Sent as a raw payload to bypass the screen's slot buttons with a slot number the party
        // lacks. The next host tick handles it, and its output carries the refusal.
        ClientPlayNetworking.send(new BuyServicePayload("max_ivs", 6));
        assertTrue(host.handle("tick").contains("Services require a valid party slot"));
        assertEquals(6000, PointManager.getPoints(sid));
        host.handle("close");
    }

    @Test
    void mysteryBoxReturnsAGachaResult() {
        UUID gus = join("Gus", true);
        host.handle("/ch points set Gus 300");
        host.handle("/ch shop");
        host.handle("click 8"); // the mystery box tab
        // Cleared first so the later equality proves this purchase set it.
        ChallengeShopScreen.lastGachaReward = null;
        String out = click("Buy Mystery Box (250 Pts)");
        assertTrue(out.contains("GACHA!"), out);
        // 300 - 250 = 50.
        assertEquals(50, PointManager.getPoints(gus));
        GachaResultPayload result = lastReceived(GachaResultPayload.class);
        assertNotNull(result);
        assertEquals(result.reward(), ChallengeShopScreen.lastGachaReward);
        assertTrue(host.handle("screen").contains("WON: " + result.reward()));
        // The reward reads "<qty>x <name>". Splitting at the first "x " with a limit of 2 keeps
        // any "x " inside the name intact.
        String[] reward = result.reward().split("x ", 2); // "<qty>x <name>"
        assertTrue(out.contains("You won " + reward[0] + "x " + reward[1]));
        assertFalse(host.handle("inv").startsWith("inventory empty"));

        // Too few points for another box: refused, no new result.
        int results = host.player().received.size();
        assertTrue(click("Buy Mystery Box").contains("Not enough points! You need 250 Pts for the Mystery Box."));
        assertEquals(50, PointManager.getPoints(gus));
        assertEquals(results, host.player().received.size());
        host.handle("close");
    }

    @Test
    void leaderboardRequestFromTheScreenComesBackAndFillsIt() {
        join("Lena", true);
        host.handle("catch charmander 50");
        // Spawns a level 50 challenge NPC; use interacts with it and opens its screen.
        host.handle("/ch npc spawn 50");
        host.handle("use");
        assertTrue(click("START BATTLE").contains("BATTLE STARTED"));
        // The win gives Lena a streak of 1, which ranks her first on the level 50 board.
        assertTrue(host.handle("win").contains("Win Streak increased to 1"));
        host.handle("use");
        assertTrue(click("Rankings").contains("[screen] LeaderboardScreen"));
        // The "50" button on the leaderboard screen requests level 50's board, and the reply is
        // the newest SyncLeaderboardPayload.
        click("50");
        SyncLeaderboardPayload board = lastReceived(SyncLeaderboardPayload.class);
        assertEquals(50, board.level());
        assertEquals(1, board.playerRank());
        assertEquals("Lena", board.entries().get(0).name);
        assertEquals(1, board.entries().get(0).streak);
        String screen = host.handle("screen");
        assertTrue(screen.contains("Win streaks / Level 50") && screen.contains("Lena") && screen.contains("Rang #1"), screen);

        // A level without a leaderboard gets no reply at all.
        int replies = (int) host.player().received.stream().filter(SyncLeaderboardPayload.class::isInstance).count();
        ClientPlayNetworking.send(new RequestLeaderboardPayload(55));
        assertEquals(replies, host.player().received.stream().filter(SyncLeaderboardPayload.class::isInstance).count());
        // The leaderboard screen stays open even though no reply came.
        assertInstanceOf(LeaderboardScreen.class, CLIENT.field_1755);
        host.handle("close");
        // Removes the spawned NPC from the world the other tests share.
        host.handle("/ch npc remove");
    }
}
