/*
 * Plays Infinite Spire runs through one in-process host: a Keeper NPC spawned once in setup serves
 * every test, and each test joins its own op players with a level-30 Pikachu so that runs, points
 * and records do not mix. Helpers press the Keeper's screen buttons (use, then click), read the
 * newest status payload the player received, and send raw action payloads from the client, which
 * the next "tick 0" applies. The tests check floor levels, HP recovery after wins, boss-floor
 * points and the perk choice, the best-floor record, and refusals of abandoning mid-battle and of
 * actions naming a wrong or distant NPC.
 */
package com.example.cobblechallenge;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.cobblechallenge.logic.SpireHandler;
import com.example.cobblechallenge.logic.SpireLeaderboard;
import com.example.cobblechallenge.network.SpireActionPayload;
import com.example.cobblechallenge.network.SpireStatusPayload;
import com.example.cobblechallenge.util.PointManager;
import example.ExampleHost;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Infinite Spire: status screen, floor battles, boss perks, a lost run's record, abandoning. */
class SpireTest {
    private static ExampleHost host;

    @BeforeAll
    static void start() {
        host = TestHost.start();
        host.handle("join Keeper op");
        assertTrue(host.handle("/ch npc spawn spire").contains("Spire NPC spawned"));
    }

    /**
     * Scans from the end, so the latest status wins; null if none has arrived. A status is sent
     * when the screen opens, so tests call use before reading it.
     */
    private static SpireStatusPayload status() {
        List<?> received = host.player().received;
        for (int i = received.size() - 1; i >= 0; i--)
            if (received.get(i) instanceof SpireStatusPayload s) return s;
        return null;
    }

    private static Pokemon lead() {
        return Cobblemon.INSTANCE.getStorage().getParty(host.player()).get(0);
    }

    /** Talks to the Keeper and presses the first button (Begin / Continue Climb). */
    private static String climb() {
        host.handle("use");
        return host.handle("click 1");
    }

    /**
     * The host keeps every player's Spire state, so a new name gives each test an empty run,
     * balance and record.
     */
    private static UUID join(String name) {
        host.handle("join " + name + " op");
        host.handle("catch pikachu 30");
        return host.player().method_5667();
    }

    /** Clears floors 1 to 5; the last is a boss floor. */
    private static String clearToBoss() {
        String out = "";
        for (int floor = 1; floor <= 5; floor++) {
            climb();
            out = host.handle("win");
        }
        return out;
    }

    @Test
    void winsClimbAndALossEndsTheRunAtTheBestFloor() {
        UUID uuid = join("Ash");
        String out = host.handle("use");
        assertTrue(out.contains("[screen] SpireScreen"), out);
        assertFalse(status().hasActiveRun());
        assertEquals(0, status().bestFloor());

        out = host.handle("click 1");
        // Floor levels follow floor times 2 plus 10: floor 1 is Lv 12 and floor 3 is Lv 16.
        assertTrue(out.contains("SPIRE FLOOR 1") && out.contains("(Lv 12)"), out);
        assertNotNull(BattleRegistry.getBattleByParticipatingPlayer(host.player()));
        lead().setCurrentHealth(10);
        out = host.handle("win");
        assertTrue(out.contains("You cleared Floor 1!"), out);
        assertEquals(2, SpireHandler.getCurrentFloor(uuid));
        // 25% of max HP comes back after a floor.
        assertEquals(10 + lead().getMaxHealth() / 4, lead().getCurrentHealth());

        host.handle("use");
        assertTrue(status().hasActiveRun() && status().currentFloor() == 2);
        assertTrue(host.handle("click 1").contains("SPIRE FLOOR 2"));
        host.handle("win");
        assertTrue(climb().contains("(Lv 16)"));
        out = host.handle("lose");
        // The loss came on floor 3 after two clears, so the run and the record stop at 2.
        assertTrue(out.contains("Your Spire run has ended at floor 2!"), out);
        assertFalse(SpireHandler.hasActiveRun(uuid));
        assertEquals(2, SpireLeaderboard.getBestFloor(uuid));
        // The lead is back at full HP after the run ends.
        assertEquals(lead().getMaxHealth(), lead().getCurrentHealth());

        // A new run starts from floor 1 and a worse result keeps the record.
        host.handle("use");
        assertEquals(2, status().bestFloor());
        assertTrue(host.handle("click 1").contains("SPIRE FLOOR 1"));
        host.handle("lose");
        // Losing on floor 1 leaves the earlier record of 2 in place.
        assertEquals(2, SpireLeaderboard.getBestFloor(uuid));
    }

    @Test
    void bossFloorsPayPointsAndOfferAPerkBeforeTheNextFloor() {
        UUID risk = join("Brock");
        String out = clearToBoss();
        // The boss floor pays 600 points straight into the balance.
        assertTrue(out.contains("You earned 600 Challenge Points!"), out);
        assertEquals(600, PointManager.getPoints(risk));
        host.handle("use");
        assertTrue(status().perkPending());
        assertTrue(host.handle("screen").contains("[3] Risk: more boss points"));
        host.handle("close");
        // START is sent with a perk still pending, so the next tick refuses it.
        send(new SpireActionPayload("START", status().npcEntityId()));
        assertTrue(host.handle("tick 0").contains("Choose your Spire bonus before continuing."));
        host.handle("use");
        out = host.handle("click 3");
        assertTrue(out.contains("Spire bonus chosen: RISK. Recovery 25%, boss points +25%."), out);
        // Risk adds 5 levels: floor 6 is 6 * 2 + 10 + 5.
        assertTrue(climb().contains("(Lv 27)"));

        join("Misty");
        clearToBoss();
        host.handle("use");
        out = host.handle("click 2");
        assertTrue(out.contains("RECOVERY. Recovery 30%"), out);
        climb();
        lead().setCurrentHealth(10);
        host.handle("win");
        // Recovery 30% multiplies as a float and truncates.
        assertEquals(10 + (int) (lead().getMaxHealth() * 0.3f), lead().getCurrentHealth());

        join("Gary");
        clearToBoss();
        lead().setCurrentHealth(3);
        host.handle("use");
        assertTrue(host.handle("click 1").contains("Spire bonus chosen: REST"));
        // REST restores full HP right away.
        assertEquals(lead().getMaxHealth(), lead().getCurrentHealth());
        // No second perk without a new boss floor.
        send(new SpireActionPayload("PERK_RISK", status().npcEntityId()));
        assertFalse(host.handle("tick 0").contains("Spire bonus chosen"));
    }

    @Test
    void abandonIsRefusedMidBattleAndOtherwiseEndsTheRun() {
        UUID uuid = join("Tracey");
        climb();
        host.handle("win");
        climb();
        host.handle("use");
        // The second climb left the floor-2 battle running, so button 2 (abandon) is refused.
        String out = host.handle("click 2");
        assertTrue(out.contains("Finish the current battle before abandoning your run."), out);
        assertTrue(SpireHandler.hasActiveRun(uuid));
        host.handle("win");
        host.handle("use");
        out = host.handle("click 2");
        // Floor 2 was won before abandoning, so the record is 2.
        assertTrue(out.contains("You abandoned your Spire run at floor 2."), out);
        assertFalse(SpireHandler.hasActiveRun(uuid));
        assertEquals(2, SpireLeaderboard.getBestFloor(uuid));

        // An action naming no Spire NPC, or from too far away, is refused.
        send(new SpireActionPayload("START", host.player().method_5628()));
        assertTrue(host.handle("tick 0").contains("Invalid or too distant Spire NPC."));
        // Moving the player to x = 30 takes it out of the distance the action accepts.
        host.player().method_5808(30, 64, 0, 0f, 0f);
        send(new SpireActionPayload("START", status().npcEntityId()));
        assertTrue(host.handle("tick 0").contains("Invalid or too distant Spire NPC."));
        assertFalse(SpireHandler.hasActiveRun(uuid));
    }

    private static void send(SpireActionPayload payload) {
        ClientPlayNetworking.send(payload);
    }
}
