/*
 * Exercises the Master event inside one in-process host shared by all three tests: an op spawns a
 * temporary level-100 master NPC, using it starts a battle, each win pays points and lowers the
 * boss bar, and the event ends on defeat, timeout or stop. masters() finds master NPCs in the
 * world, and bossBar() reads the manager's private boss bar by reflection, so the tests can check
 * its progress and its players. The host and the manager singleton both persist across tests, so
 * the AfterEach stop ends any event still running before the next test.
 */
package com.example.cobblechallenge;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.battles.BattleRegistry;
import com.example.cobblechallenge.client.gui.ChallengeScreen;
import com.example.cobblechallenge.entity.ChallengeNpcEntity;
import com.example.cobblechallenge.logic.BattleHandler;
import com.example.cobblechallenge.logic.BattleHistory;
import com.example.cobblechallenge.logic.MasterEventManager;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.PointManager;
import com.example.cobblechallenge.util.StreakManager;
import example.ExampleHost;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_2487;
import net.minecraft.class_310;
import net.minecraft.class_3213;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Master event: spawned by an admin, fought by right-clicking the master NPC, ended by defeat, timeout or stop. */
class MasterEventTest {
    static ExampleHost host;

    @BeforeAll
    static void start() { host = TestHost.start(); }

    /**
     * Without this, a master left active by one test would make the next test's spawn count as a
     * second master and be refused.
     */
    @AfterEach
    void stop() { MasterEventManager.getInstance().stopEvent(host.server()); }

    /**
     * Every loaded entity is scanned, so the list holds whichever masters exist right now,
     * including none after a stop.
     */
    static List<ChallengeNpcEntity> masters() {
        return host.server().world().entities().stream()
                .filter(e -> e instanceof ChallengeNpcEntity n && n.isMaster()).map(e -> (ChallengeNpcEntity) e).toList();
    }

    /**
     * The field is private, so reflection reads whatever bar the singleton holds at the moment of
     * the call.
     */
    static class_3213 bossBar() throws Exception {
        Field f = MasterEventManager.class.getDeclaredField("bossBar");
        f.setAccessible(true);
        return (class_3213) f.get(MasterEventManager.getInstance());
    }

    @Test
    void adminSpawnsMasterAndRightClickStartsMasterBattle() throws Exception {
        host.handle("join Max op");
        UUID id = host.player().method_5667();
        host.handle("catch charmander 30");
        assertTrue(host.handle("/ch event master").contains("attracted the MASTER OF CHALLENGES"));
        ChallengeNpcEntity master = masters().get(0);
        assertTrue(master.isTemporary() && master.getFixedLevel() == 100);
        // The event does not survive a restart, so its Master does not come back from the world save.
        class_1297 saved = master.method_5864().method_5883(host.server().world());
        saved.method_5651(master.method_5647(new class_2487()));
        assertTrue(saved.method_31481());
        assertTrue(bossBar().method_14092().contains(host.player()));
        assertTrue(MasterEventManager.getInstance().isEventActive());

        String used = host.handle("use");
        // The master is fought directly, so no challenge screen may open on the client.
        assertFalse(class_310.method_1551().field_1755 instanceof ChallengeScreen, "the client opened a screen for the master");
        assertTrue(used.contains("The fated match against the Master begins!"), used);
        assertNotNull(BattleRegistry.getBattleByParticipatingPlayer(host.player()));
        host.handle("turn 2");
        assertTrue(host.handle("win").contains("You earned 250 Pts for damaging the Master!"));
        assertEquals(250, PointManager.getPoints(id));
        // One win takes the bar from 1.0 to 0.9, which fits ten wins ending the event in the next
        // test.
        assertEquals(0.9f, bossBar().method_5412(), 1e-6);
        assertEquals("MASTER", BattleHistory.entries(id).get(0).mode());

        assertTrue(host.handle("/ch event stop").contains("Master Event stopped."));
        assertTrue(master.method_31481());
        assertTrue(bossBar().method_14092().isEmpty());
        assertFalse(MasterEventManager.getInstance().isEventActive());
    }

    @Test
    void defeatingTheMasterPaysEveryParticipantAndEndsTheEvent() throws Exception {
        host.handle("join Mia op");
        UUID id = host.player().method_5667();
        host.handle("catch squirtle 40");
        host.handle("/ch event master");
        ChallengeNpcEntity master = masters().get(0);
        String last = "";
        // Ten use and win pairs; only the last win's reply is kept, as it carries the grand reward
        // and the defeat broadcast.
        for (int i = 0; i < 10; i++) {
            host.handle("use");
            last = host.handle("win");
        }
        assertTrue(last.contains("[Grand Reward]") && last.contains("Bonus: +500 Challenge Points!"), last);
        assertTrue(last.contains("The Master of Challenges has been defeated!"), last);
        // Ten damaging wins at 250 each plus the 500 bonus make 3000.
        assertEquals(10 * 250 + 500, PointManager.getPoints(id));
        assertFalse(host.handle("inv").contains("inventory empty"), "no rare rewards given");
        assertTrue(master.method_31481() && bossBar().method_14092().isEmpty());
        assertFalse(MasterEventManager.getInstance().isEventActive());
        // The master wins leave the streak at 0.
        assertEquals(0, StreakManager.getStreak(id));
    }

    @Test
    void lossTimeoutAndRefusals() throws Exception {
        host.handle("join Leo");
        // Leo joined without op, so the event command must not start anything.
        assertFalse(host.handle("/ch event master").contains("MASTER OF CHALLENGES"));
        assertTrue(masters().isEmpty(), "a non-op started the event");

        host.handle("join Ivy op");
        UUID id = host.player().method_5667();
        host.handle("catch pikachu 50");
        host.handle("/ch streak set Ivy 3");
        host.handle("/ch event master");
        // The repeat while the first master is active must not add a second one.
        host.handle("/ch event master");
        assertEquals(1, masters().size(), "a second master while one is active");

        // A loss keeps the event, its resistance and the player's streak; points stay untouched.
        host.handle("use");
        assertTrue(host.handle("use").contains("Active challenge already in progress."));
        assertTrue(host.handle("lose").contains("DEFEAT"));
        assertFalse(BattleHandler.hasTrackedChallenge(id));
        assertEquals(3, StreakManager.getStreak(id));
        assertEquals(0, PointManager.getPoints(id));
        assertTrue(MasterEventManager.getInstance().isEventActive());
        // The loss leaves the bar full, so the master took no damage.
        assertEquals(1.0f, bossBar().method_5412(), 1e-6);

        // Time running out closes the event with its broadcast and no reward.
        int duration = CobbleChallengeConfig.masterEventDurationMinutes;
        try {
            host.handle("/ch event stop");
            // With zero minutes the event is already due to end once any time passes; the 5 ms
            // sleep makes sure the clock moves past the start before the tick runs.
            CobbleChallengeConfig.masterEventDurationMinutes = 0;
            host.handle("/ch event master");
            ChallengeNpcEntity master = masters().get(0);
            Thread.sleep(5);
            assertTrue(host.handle("tick").contains("vanished into the shadows"));
            assertTrue(master.method_31481() && bossBar().method_14092().isEmpty());
            assertEquals(0, PointManager.getPoints(id));
        } finally {
            CobbleChallengeConfig.masterEventDurationMinutes = duration;
        }
    }
}
