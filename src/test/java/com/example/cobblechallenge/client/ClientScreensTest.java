/*
 * Exercises the client side through the same ExampleHost: interacting with NPCs, shop music played
 * through the client's sound manager, the translated text of the challenge, spire and draft
 * screens, the admin settings editor and the HUD announcement banner. The host starts once for the
 * class, so players, NPCs and config changes persist between tests. clearNpcs removes non-player
 * entities before a test spawns its own, so the host's use command reaches the new one. click
 * matches a label exactly and turns its index into the host's 1-based click command. played and
 * lastMusic read the sound manager's log of sounds started.
 */
package com.example.cobblechallenge.client;

import static org.junit.jupiter.api.Assertions.*;

import com.example.cobblechallenge.TestHost;
import com.example.cobblechallenge.client.gui.FeatureScreen;
import com.example.cobblechallenge.entity.ChallengeNpcEntity;
import com.example.cobblechallenge.network.FeatureActionPayload;
import com.example.cobblechallenge.network.FeatureViewPayload;
import com.example.cobblechallenge.network.ModNetworking;
import com.example.cobblechallenge.util.CobbleChallengeConfig;

import example.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_339;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The client's screens as a player meets them: NPC right-clicks, shop music, translations, admin editor, HUD banner. */
class ClientScreensTest {
    static ExampleHost host;
    static final class_310 client = class_310.method_1551();
    /**
     * Its played list records each sound started, in order. The tests treat method_4877 as telling
     * whether a given sound is still running.
     */
    static final class_1144 sounds = client.method_1483();

    @BeforeAll
    static void start() {
        host = TestHost.start();
    }

    /** Removes every NPC, so the next "use" reaches the one placed after it. */
    static void clearNpcs() {
        // Entities of class_1657 are kept. The tick lets the world apply the removals before the
        // next use.
        for (class_1297 e : host.server().world().entities()) if (!(e instanceof class_1657)) e.method_31472();
        host.handle("tick");
    }

    static String click(String label) {
        List<class_339> buttons = client.buttons();
        for (int i = 0; i < buttons.size(); i++)
            if (buttons.get(i).method_25369().getString().equals(label)) return host.handle("click " + (i + 1));
        throw new AssertionError("no button " + label + " in " + host.handle("screen"));
    }

    /**
     * Returns every start of one tab's track, so the list's size counts how often that track
     * began.
     */
    static List<String> played(String tab) {
        return sounds.played.stream().map(s -> s.method_4775().toString())
                .filter(id -> id.equals("cobble_challenge:music.shop." + tab)).toList();
    }

    static class_1113 lastMusic() {
        // Newest first. Only the id's path is compared, so the check does not depend on the
        // namespace.
        for (int i = sounds.played.size() - 1; i >= 0; i--)
            if (sounds.played.get(i).method_4775().method_12832().startsWith("music.shop.")) return sounds.played.get(i);
        return null;
    }

    @Test
    void npcsWithoutAChallengeOpenNothingOnTheClient() {
        host.handle("join Ned op");
        clearNpcs();
        // An NPC whose id is not in the challenge table offers nothing, so use must leave no
        // screen open.
        host.handle("npc cobble_challenge:not_in_the_table");
        host.handle("use");
        assertNull(client.field_1755);

        clearNpcs();
        host.handle("/ch npc spawn 40");
        ChallengeNpcEntity npc = (ChallengeNpcEntity) host.server().world().entities().stream()
                .filter(e -> e instanceof ChallengeNpcEntity).findFirst().orElseThrow();
        // A challenge NPC marked temporary must not open the screen either. The tick runs once
        // before the use.
        npc.setTemporary(true);
        host.handle("tick");
        host.handle("use");
        assertNull(client.field_1755);
        clearNpcs();
    }

    @Test
    void theShopPlaysEachTabsMusicThroughTheSoundManager() {
        host.handle("join Sam op");
        // Opening the shop starts the first tab's track, pokeballs.
        host.handle("/ch shop");
        class_1113 pokeballs = lastMusic();
        assertEquals("cobble_challenge:music.shop.pokeballs", pokeballs.method_4775().toString());
        assertTrue(sounds.method_4877(pokeballs));

        host.handle("click 4"); // tabs follow Back and the mute switch: pokeballs, medicine, ...
        class_1113 medicine = lastMusic();
        assertEquals("cobble_challenge:music.shop.medicine", medicine.method_4775().toString());
        assertTrue(sounds.method_4877(medicine));
        // Switching tabs stops the old track, and closing the shop stops the current one.
        assertFalse(sounds.method_4877(pokeballs));
        host.handle("close");
        assertFalse(sounds.method_4877(medicine));
    }

    @Test
    void shopMusicIsNotRestartedByRebuildsStopsWhenMutedAndOnDisconnect() {
        host.handle("join Mo op");
        host.handle("/ch shop");
        host.handle("click 5"); // evolution: the click and the rebuild both ask for its track
        assertEquals(1, played("evolution").size());
        ModNetworking.syncShop(host.player()); // a shop sync rebuilds the open screen
        // Still one: the rebuild finds the track already running and does not start it again.
        assertEquals(1, played("evolution").size());
        class_1113 evolution = lastMusic();
        assertTrue(sounds.method_4877(evolution));

        // The speaker button mutes and stops the track. Its label becomes the muted icon, which is
        // clicked later to unmute.
        click("🔊");
        assertFalse(sounds.method_4877(evolution));
        int before = sounds.played.size();
        host.handle("click 6"); // misc tab, muted: only the UI click plays
        // Only the UI click appears in the new part of the log, so a tab change while muted starts
        // no music.
        assertEquals(List.of("minecraft:ui.button.click"),
                sounds.played.subList(before, sounds.played.size()).stream().map(s -> s.method_4775().toString()).toList());

        click("🔇");
        class_1113 misc = lastMusic();
        assertEquals("cobble_challenge:music.shop.misc", misc.method_4775().toString());
        // Unmuting starts the current tab's track exactly once.
        assertEquals(1, played("misc").size());
        host.handle("leave");
        // Leaving disconnects the player, and that must stop the music too.
        assertFalse(sounds.method_4877(misc));
    }

    @Test
    void screensShowTheirTranslatedTextNotKeys() {
        host.handle("join Lin op");
        clearNpcs();
        host.handle("/ch npc spawn");
        host.handle("use");
        String challenge = host.handle("screen");
        // Checks for English text, so a translation that falls back to its key fails here and in
        // the final loop.
        assertTrue(challenge.contains("Choose a level to see the reward."), challenge);
        assertTrue(challenge.contains("Streaks: Lv 50+, sync on, no max IVs or legendaries."));
        click("Lv 60");
        challenge = host.handle("screen");
        assertTrue(challenge.contains("Selected level: 60"), challenge);
        assertTrue(challenge.contains("Base reward: "));
        assertTrue(challenge.contains("This battle counts toward your win streak."));
        host.handle("close");

        clearNpcs();
        host.handle("/ch npc spawn spire");
        host.handle("use");
        String spire = host.handle("screen");
        assertTrue(spire.contains("Begin Climb") && spire.contains("FLOOR") && spire.contains("Next boss: floor 5"), spire);
        host.handle("close");

        clearNpcs();
        host.handle("/ch npc spawn draft");
        assertTrue(host.handle("use").contains("[screen] DraftScreen"));
        String draft = host.handle("screen");
        // The draft screen shows one type, or two joined by " / ", on its own indented line. Any
        // of the 18 type names is accepted.
        assertTrue(draft.matches("(?s).*\\n  (Normal|Fire|Water|Grass|Electric|Ice|Fighting|Poison|Ground|Flying|Psychic|Bug|Rock|Ghost|Dragon|Dark|Steel|Fairy)( / \\w+)?\\n.*"), draft);
        // No raw translation key prefix may appear on any of the three screens.
        for (String screen : List.of(challenge, spire, draft))
            assertFalse(screen.contains("cobble_challenge.") || screen.contains("cobblemon.type."), screen);
        host.handle("close");
        clearNpcs();
    }

    @Test
    void theAdminEditorPreviewsThenAppliesASetting() throws Exception {
        host.handle("join Ada op");
        assertTrue(host.handle("/ch admin").contains("[screen] FeatureScreen"));
        // Clicking a field focuses it, then the host's type command enters the text into it.
        click("Setting key");
        host.handle("type pointsPerTenLevels");
        click("New value");
        host.handle("type 12");
        int before = CobbleChallengeConfig.pointsPerTenLevels;
        click("Preview");
        // Preview shows the old and new values but must leave the live config unchanged.
        assertTrue(host.handle("screen").contains("PREVIEW (not saved):\n  pointsPerTenLevels: " + before + " -> 12"));
        assertEquals(before, CobbleChallengeConfig.pointsPerTenLevels);
        click("Apply");
        assertTrue(host.handle("screen").contains("SAVED: pointsPerTenLevels: " + before + " -> 12"));
        assertEquals(12, CobbleChallengeConfig.pointsPerTenLevels);
        // The file holds the new number. The \b keeps a longer number such as 120 from matching.
        assertTrue(Files.readString(Path.of("config/cobble_challenge.json")).matches("(?s).*\"pointsPerTenLevels\": 12\\b.*"));
    }

    @Test
    void theAdminEditorRefusesNonOpsStaleAndInvalidInput() throws Exception {
        int before = CobbleChallengeConfig.pointsLevel100Bonus;
        host.handle("join Bob");
        // Bob is not an op, so the command opens no editor.
        assertFalse(host.handle("/ch admin").contains("FeatureScreen"));
        // Raw payloads skip the command's op check, so the server must refuse them itself and
        // still answer with an error view.
        ClientPlayNetworking.send(new FeatureActionPayload("admin_preview", "pointsLevel100Bonus", "1"));
        ClientPlayNetworking.send(new FeatureActionPayload("admin_apply", "pointsLevel100Bonus", "1"));
        assertEquals(before, CobbleChallengeConfig.pointsLevel100Bonus);
        // The newest payload received is the reply to the apply.
        assertEquals("error", ((FeatureViewPayload) host.player().received.get(host.player().received.size() - 1)).kind());

        host.handle("join Eve op");
        // Apply with no earlier preview is refused.
        assertTrue(admin("admin_apply", "pointsLevel100Bonus", "1").contains("ERROR: Preview missing or expired"));
        // 3 lies outside the range allowed for historyLimit.
        assertTrue(admin("admin_preview", "historyLimit", "3").contains("ERROR: Value outside allowed range"));
        Thread.sleep(260); // the same action is throttled for 250 ms
        assertTrue(admin("admin_preview", "noSuchSetting", "1").contains("ERROR: Unknown setting"));
        Thread.sleep(260);
        assertTrue(admin("admin_preview", "enableShop", "yes").contains("ERROR: Use true or false"));
        Thread.sleep(260);
        assertTrue(admin("admin_preview", "pointsLevel100Bonus", "1").contains("PREVIEW"));
        Thread.sleep(260);
        // Apply saves only what was previewed; the failed attempt uses up the preview.
        assertTrue(admin("admin_apply", "pointsLevel100Bonus", "2").contains("ERROR: Input changed; preview again"));
        Thread.sleep(260);
        // The mismatched apply used up the preview, so even the matching value now fails and the
        // setting keeps its old value.
        assertTrue(admin("admin_apply", "pointsLevel100Bonus", "1").contains("ERROR: Preview missing or expired"));
        assertEquals(before, CobbleChallengeConfig.pointsLevel100Bonus);
    }

    /** Sends an editor request the way the screen's buttons do; returns the reply's body. */
    static String admin(String action, String key, String value) {
        // The reply is taken as the newest payload the player received, and the open screen must
        // still be the FeatureScreen.
        FeatureClientRequests.send(action, key, value);
        assertTrue(client.field_1755 instanceof FeatureScreen);
        return ((FeatureViewPayload) host.player().received.get(host.player().received.size() - 1)).body();
    }

    @Test
    void anAnnouncementShowsOnTheHudUntilItsDurationRunsOut() {
        host.handle("join Ann op");
        clearNpcs();
        // Forcing the master event broadcasts an announcement, which the host output echoes as a
        // [hud] line.
        String out = host.handle("/ch event master");
        assertTrue(out.contains("[hud] 🔥 Admin's 0 win streak attracted the MASTER OF CHALLENGES"), out);
        // One tick before the display time ends the banner still renders; the tick after that
        // clears it.
        host.handle("tick " + (CobbleChallengeConfig.announcementDisplayTicks - 1));
        assertTrue(client.renderHud().stream().anyMatch(l -> l.contains("MASTER OF CHALLENGES")));
        host.handle("tick");
        assertTrue(client.renderHud().isEmpty());
        host.handle("/ch event stop");
        clearNpcs();

        // A newer announcement replaces the shown one and restarts the timer; disconnecting clears it.
        ModNetworking.broadcastAnnouncement("first", false, host.server());
        host.handle("tick 100");
        ModNetworking.broadcastAnnouncement("second", true, host.server());
        host.handle("tick 100");
        // 100 ticks after the replacement only "second" is shown; "first" is gone.
        assertEquals(List.of("second"), client.renderHud());
        host.handle("leave");
        host.handle("join Ann op");
        // The HUD is empty after rejoining, so the disconnect cleared the banner.
        assertTrue(client.renderHud().isEmpty());
    }
}
