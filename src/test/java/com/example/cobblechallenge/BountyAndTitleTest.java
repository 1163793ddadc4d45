package com.example.cobblechallenge;

import static org.junit.jupiter.api.Assertions.*;

import com.example.cobblechallenge.client.gui.BountyScreen;
import com.example.cobblechallenge.client.gui.ChallengeScreen;
import com.example.cobblechallenge.client.gui.TitleScreen;
import com.example.cobblechallenge.logic.BountyManager;
import com.example.cobblechallenge.logic.BountyRecord;
import com.example.cobblechallenge.logic.BountyType;
import com.example.cobblechallenge.logic.PrestigeManager;
import com.example.cobblechallenge.network.ClaimBountyPayload;
import com.example.cobblechallenge.network.OpenTitleScreenPayload;
import com.example.cobblechallenge.network.SetTitlePayload;
import com.example.cobblechallenge.network.SyncBountiesPayload;
import com.example.cobblechallenge.util.PointManager;

import example.ExampleHost;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_268;
import net.minecraft.class_310;
import net.minecraft.class_339;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Daily bounties (screen, progress, claims) and prestige titles (screen, selection, team prefix). */
class BountyAndTitleTest {
    static ExampleHost host;

    @BeforeAll
    static void start() {
        host = TestHost.start();
    }

    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Bounties are seeded by player and date: picks the first name (prefix + n) whose day has The Evolved. */
    static String playerWithEvolvedBounty(String prefix) {
        for (int i = 0; ; i++) {
            String name = prefix + i;
            if (BountyManager.getPlayerBounties(uuid(name)).stream().anyMatch(r -> r.type == BountyType.THE_EVOLVED)) return name;
        }
    }

    static int evolvedIndex(String name) {
        List<BountyRecord> list = BountyManager.getPlayerBounties(uuid(name));
        for (int i = 0; i < list.size(); i++) if (list.get(i).type == BountyType.THE_EVOLVED) return i;
        throw new AssertionError();
    }

    /** Clicks the open screen's button whose label contains the text; returns what the host printed. */
    static String click(String label) {
        List<class_339> buttons = class_310.method_1551().buttons();
        for (int i = 0; i < buttons.size(); i++)
            if (buttons.get(i).method_25369().getString().contains(label)) return host.handle("click " + (i + 1));
        throw new AssertionError("no button " + label + " in " + host.handle("screen"));
    }

    static String team(String name) {
        class_268 team = host.server().method_3845().method_1164(name);
        return team == null ? null : team.method_1144().getString();
    }

    @Test
    void bountiesOpenFromSyncedListProgressByEvolutionAndClaimWithTheButton() {
        String name = playerWithEvolvedBounty("Evo");
        int index = evolvedIndex(name);
        BountyRecord evolved = BountyManager.getPlayerBounties(uuid(name)).get(index);
        host.handle("join " + name);
        assertTrue(host.handle("/ch bounties").contains("[screen] BountyScreen"));
        assertTrue(host.player().received.stream().anyMatch(p -> p instanceof SyncBountiesPayload));
        String screen = host.handle("screen");
        assertTrue(screen.contains("The Evolved"), screen);
        assertTrue(screen.contains("Evolve " + evolved.target + " Pokemon."), screen);
        assertTrue(screen.contains("0 / " + evolved.target), screen);
        assertFalse(screen.contains("] Claim\n"), screen);

        host.handle("catch charmander 50");
        host.handle("evolve 1"); // Charmeleon
        host.handle("evolve 1"); // Charizard: the bounty asks for one or two evolutions
        screen = host.handle("screen");
        assertTrue(screen.contains(evolved.target + " / " + evolved.target), screen);

        assertTrue(click("Claim").contains("Claimed 500 Challenge Points"));
        assertEquals(500, PointManager.getPoints(uuid(name)));
        assertEquals(500, ChallengeScreen.currentClientPoints);
        assertTrue(BountyScreen.latestBounties.get(index).claimed);
        assertTrue(host.handle("screen").contains("] Claimed (inactive)"));
    }

    @Test
    void bountyClaimsRefusedUnlessCompletedAndUnclaimed() {
        String name = playerWithEvolvedBounty("Claimer");
        int index = evolvedIndex(name);
        UUID id = uuid(name);
        host.handle("join " + name);
        host.handle("/ch bounties");
        // An incomplete bounty, an out-of-range index: nothing is paid.
        ClientPlayNetworking.send(new ClaimBountyPayload((index + 1) % 3));
        ClientPlayNetworking.send(new ClaimBountyPayload(3));
        ClientPlayNetworking.send(new ClaimBountyPayload(-1));
        assertEquals(0, PointManager.getPoints(id));
        assertFalse(BountyManager.getPlayerBounties(id).get((index + 1) % 3).claimed);

        host.handle("catch charmander 50");
        host.handle("evolve 1");
        host.handle("evolve 1");
        click("Claim");
        // A second claim of the same bounty (a repeated packet) pays nothing more.
        ClientPlayNetworking.send(new ClaimBountyPayload(index));
        assertEquals(500, PointManager.getPoints(id));
    }

    @Test
    void titleScreenSelectsAnUnlockedTitleAndSetsTheTeamPrefix() {
        host.handle("join Tia op");
        host.handle("/ch streak set Tia 10"); // unlocks Rising Star and On Fire
        assertTrue(host.handle("/ch title").contains("[screen] TitleScreen"));
        assertTrue(host.player().received.stream().anyMatch(p -> p instanceof OpenTitleScreenPayload o
                && o.currentPreferred().equals("AUTO") && o.unlockedTitles().contains("cc_rising")));

        String out = click("Rising Star");
        assertTrue(out.contains("Title updated!"), out);
        assertEquals("cc_rising", PrestigeManager.getPreferredTitle(uuid("Tia")));
        assertEquals("§e[⭐ Rising Star] ", team("Tia"));
    }

    @Test
    void lockedUnknownAndLapsedTitlesAreRefused() throws InterruptedException {
        UUID id = uuid("Tom");
        host.handle("join Tom op");
        host.handle("/ch streak set Tom 10");
        host.handle("/ch title");
        // A locked title's button does nothing; sent anyway, the server keeps the old choice.
        assertTrue(click("Champion (Locked)").contains("nothing happened"));
        assertTrue(class_310.method_1551().field_1755 instanceof TitleScreen);
        ClientPlayNetworking.send(new SetTitlePayload("cc_champion"));
        ClientPlayNetworking.send(new SetTitlePayload("no_such_title"));
        assertEquals("AUTO", PrestigeManager.getPreferredTitle(id));
        assertEquals("§6[🔥 On Fire] ", team("Tom")); // AUTO: the highest unlocked

        ClientPlayNetworking.send(new SetTitlePayload("NONE"));
        assertNull(team("Tom"));

        // A chosen title that is no longer unlocked falls back to the automatic order on join.
        ClientPlayNetworking.send(new SetTitlePayload("cc_on_fire"));
        assertEquals("§6[🔥 On Fire] ", team("Tom"));
        host.handle("/ch streak set Tom 5");
        host.handle("join Tom op");
        assertEquals("§e[⭐ Rising Star] ", team("Tom"));
    }
}
