/*
 * Drives The Drafter through host commands and raw client payloads: six picks build a temporary
 * team, rerolls cost points, and pausing or leaving keeps the selection. Each test joins a new op
 * player with one level 30 Pikachu and some points through openDraft. view() returns the newest
 * StartDraftPayload the player received, with its round, options, selection id and reroll price,
 * so after every click or send it shows the server's latest state. send pushes a payload as the
 * client screen would, then runs "tick 0" so the server handles it before the output is read.
 * party() reads the live party to check that the drafted team replaces the player's own and that
 * the original returns after the battle.
 */
package com.example.cobblechallenge;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.cobblechallenge.client.gui.DraftScreen;
import com.example.cobblechallenge.logic.DraftHandler;
import com.example.cobblechallenge.network.RerollDraftPayload;
import com.example.cobblechallenge.network.SelectDraftPickPayload;
import com.example.cobblechallenge.network.StartDraftPayload;
import com.example.cobblechallenge.util.PointManager;
import example.ExampleHost;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Draft: The Drafter's screen, six picks, rerolls, pausing, the drafted battle and the party coming back. */
class DraftTest {
    /**
     * Shared by all tests; The Drafter spawned in start serves every player that joins later.
     */
    private static ExampleHost host;

    @BeforeAll
    static void start() {
        // Clears the config and world folders before the host starts, so no paused draft or point
        // balance is carried over from an earlier run.
        host = TestHost.start();
        host.handle("join Oak op");
        assertTrue(host.handle("/ch npc spawn draft").contains("The Drafter spawned"));
    }

    /** Joins a player with one Pikachu and opens the Draft at The Drafter. */
    private static String openDraft(String name, int points) {
        host.handle("join " + name + " op");
        // Points are granted by command; tests that never reroll pass 0.
        host.handle("/ch points add " + name + " " + points);
        host.handle("catch pikachu 30");
        // "use" opens the Draft at The Drafter; the returned output names the opened screen.
        return host.handle("use");
    }

    private static StartDraftPayload view() {
        List<?> received = host.player().received;
        // Scans from the end so the latest view wins; returns null if no view was received.
        for (int i = received.size() - 1; i >= 0; i--)
            if (received.get(i) instanceof StartDraftPayload view) return view;
        return null;
    }

    private static List<Pokemon> party() {
        List<Pokemon> mons = new ArrayList<>();
        for (Pokemon p : Cobblemon.INSTANCE.getStorage().getParty(host.player())) mons.add(p);
        return mons;
    }

    @Test
    void sixPicksBuildTheTeamThatBattlesAndTheOwnPartyComesBack() {
        String out = openDraft("Ash", 0);
        Pokemon pikachu = party().get(0);
        // Serializes Pikachu to an NBT string before the draft, so the restored Pokémon can be
        // compared field for field after the battle.
        String before = pikachu.saveToNBT(host.player().method_56673(), new net.minecraft.class_2487()).toString();
        assertTrue(out.contains("[screen] DraftScreen"), out);
        assertEquals(3, view().options().size());
        for (int round = 1; round <= 6; round++) {
            assertEquals(round, view().round());
            // Button 1 takes the first option; after the sixth pick the draft completes, the
            // screen closes and the battle starts.
            out = host.handle("click 1");
        }
        assertTrue(out.contains("Draft complete! Prepare for battle!") && out.contains("[screen closed]"), out);
        // The six drafted Pokémon stand in the party and battle; the original is put away.
        List<Pokemon> drafted = party();
        assertEquals(6, drafted.size());
        // The drafted six are all level 100 and none shares Pikachu's UUID, so the original is not
        // among them.
        assertTrue(drafted.stream().allMatch(p -> p.getLevel() == 100 && !p.getUuid().equals(pikachu.getUuid())));
        assertNotNull(BattleRegistry.getBattleByParticipatingPlayer(host.player()));
        // The draft stays pending while its battle runs, and the win clears it.
        assertTrue(DraftHandler.hasPendingDraft(host.player().method_5667()));

        out = host.handle("win");
        assertTrue(out.contains("Your original team has been restored!"), out);
        assertTrue(out.contains("DRAFT CHAMPION"), out);
        List<Pokemon> after = party();
        assertEquals(1, after.size());
        assertEquals(before, after.get(0).saveToNBT(host.player().method_56673(), new net.minecraft.class_2487()).toString());
        assertFalse(DraftHandler.hasPendingDraft(host.player().method_5667()));
    }

    @Test
    void rerollDoublesItsPriceAndPausingKeepsTheChoices() {
        openDraft("Brock", 120);
        UUID uuid = host.player().method_5667();
        StartDraftPayload first = view();
        assertEquals(50, first.rerollPrice());
        assertTrue(host.handle("screen").contains("[4] Reroll choices / 50 CP\n"));

        // The reroll costs 50, leaving 120 - 50 = 70, gives a new selection id and doubles the
        // next price to 100.
        host.handle("click 4");
        StartDraftPayload rerolled = view();
        assertEquals(70, PointManager.getPoints(uuid));
        assertNotEquals(first.selectionId(), rerolled.selectionId());
        assertEquals(100, rerolled.rerollPrice());
        // 70 CP cannot pay 100: the button is off, and a sent request is refused without a charge.
        assertTrue(host.handle("screen").contains("[4] Reroll choices / 100 CP (inactive)"));
        // The request quotes the shown price of 100, but 70 points cannot pay it, so it is refused
        // and nothing is charged.
        String out = send(new RerollDraftPayload(rerolled.selectionId(), 100));
        assertTrue(out.contains("Reroll unavailable"), out);
        assertEquals(70, PointManager.getPoints(uuid));

        host.handle("click 1");
        StartDraftPayload round2 = view();
        assertEquals(2, round2.round());
        // Button 5 closes and pauses the Draft: nothing is left pending and the own party,
        // Pikachu, is back.
        out = host.handle("click 5"); // Close pauses the Draft
        assertTrue(out.contains("Draft paused"), out);
        assertFalse(DraftHandler.hasPendingDraft(uuid));
        assertEquals("Pikachu", party().get(0).getSpecies().getName());

        out = host.handle("use");
        assertTrue(out.contains("[screen] DraftScreen"), out);
        StartDraftPayload resumed = view();
        assertEquals(2, resumed.round());
        assertEquals(round2.options(), resumed.options());
        // Resuming keeps round 2, the same options and the doubled price of 100.
        assertEquals(100, resumed.rerollPrice());
    }

    @Test
    void leavingMidDraftKeepsTheSelectionForTheRejoin() {
        openDraft("Misty", 0);
        host.handle("click 1");
        StartDraftPayload round2 = view();
        // Leaving mid-draft and rejoining keeps the selection, and the rejoin posts a chat note
        // about it.
        host.handle("leave");
        host.handle("join Misty op");
        assertTrue(host.player().chat.stream().anyMatch(line -> line.getString().contains("Your Draft selection is preserved")));
        assertEquals("Pikachu", party().get(0).getSpecies().getName());

        String out = host.handle("use");
        assertTrue(out.contains("Resuming your selection at round 2"), out);
        assertInstanceOf(DraftScreen.class, class_310.method_1551().field_1755);
        assertEquals(round2.options(), view().options());
        // Picking the second option moves the resumed selection on to round 3.
        host.handle("click 2");
        assertEquals(3, view().round());
    }

    @Test
    void stalePicksBadIndexesAndDistanceAreRefused() {
        openDraft("Gary", 500);
        StartDraftPayload shown = view();
        // A pick for an old offer only gets the current view again.
        send(new SelectDraftPickPayload(0, shown.selectionId() + 1));
        assertEquals(shown.selectionId(), view().selectionId());
        // Index 3 is out of range for three options (0 to 2) and gives a selection error.
        String out = send(new SelectDraftPickPayload(3, shown.selectionId()));
        assertTrue(out.contains("Selection error"), out);
        // A reroll quoting another price than the one shown is refused.
        out = send(new RerollDraftPayload(shown.selectionId(), 25));
        assertTrue(out.contains("Reroll unavailable"), out);
        assertEquals(500, PointManager.getPoints(host.player().method_5667()));
        // Picking from more than 8 blocks away keeps the round.
        host.player().method_5808(20, 64, 0, 0f, 0f);
        out = send(new SelectDraftPickPayload(0, shown.selectionId()));
        assertTrue(out.contains("Return within 8 blocks"), out);
        assertEquals(1, view().round());
        host.player().method_5808(0, 64, 0, 0f, 0f);
        // Back in reach, the same pick with the same selection id is accepted and moves to round
        // 2.
        send(new SelectDraftPickPayload(0, shown.selectionId()));
        assertEquals(2, view().round());
    }

    /** Sends a payload from the client as the screen would, and returns what the player saw. */
    private static String send(net.minecraft.class_8710 payload) {
        // "tick 0" after the send lets the server handle the payload, and its output is what the
        // player saw.
        ClientPlayNetworking.send(payload);
        return host.handle("tick 0");
    }
}
