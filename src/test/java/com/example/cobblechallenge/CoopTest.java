package com.example.cobblechallenge;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.example.cobblechallenge.client.gui.CoopPlayerSelectScreen;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import example.ExampleHost;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Co-op: an invite from the Challenge screen, the partner's answer, the multi battle, and refusals. */
class CoopTest {
    private static ExampleHost host;

    @BeforeAll
    static void start() {
        host = TestHost.start();
        // A bystander nearby, so the invite always goes through the partner selection list.
        join("Misty");
        assertTrue(h("/ch npc spawn").contains("spawned"));
    }

    private static class_3222 join(String name) {
        h("join " + name + " op");
        h("catch pikachu 50");
        h("catch eevee 50");
        return host.player();
    }

    /** As the host: opens the Challenge screen, picks Lv 50, "Invite a partner", then the partner in the list. */
    private static String invite(String hostName, String partner) {
        h("as " + hostName);
        h("use");
        h("click 5");
        String out = h("click 16");
        assertInstanceOf(CoopPlayerSelectScreen.class, class_310.method_1551().field_1755, out);
        // Typed in lower case, so the partner's name is drawn only in their row of the list.
        h("type " + partner.toLowerCase());
        return h("click " + partner);
    }

    /** As the partner: the invite that reached them opens on their client. */
    private static String openInvite(String partner) {
        return h("as " + partner);
    }

    /** Runs one line and returns what the player saw, without colour codes. */
    private static String h(String line) {
        return host.handle(line).replaceAll("\u00a7.", "");
    }

    private static String chat(class_3222 player) {
        StringBuilder all = new StringBuilder();
        player.chat.forEach(line -> all.append(line.getString()).append('\n'));
        return all.toString().replaceAll("\u00a7.", "");
    }

    @Test
    void anAcceptedInviteStartsACoopBattleAgainstTheNpc() {
        class_3222 ash = join("Ash"), brock = join("Brock");
        String out = invite("Ash", "Brock");
        assertTrue(out.contains("Invite sent to Brock"), out);

        out = openInvite("Brock");
        assertTrue(out.contains("[screen] CoopInviteScreen"), out);
        out = h("screen");
        assertTrue(out.contains("From: Ash") && out.contains("Level 50 Challenge"), out);
        out = h("click 1");
        assertTrue(out.contains("You accepted! Starting co-op battle with Ash!"), out);
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(brock);
        assertNotNull(battle);
        assertSame(battle, BattleRegistry.getBattleByParticipatingPlayer(ash));
        assertTrue(chat(ash).contains("Brock accepted! Starting co-op battle!"));

        h("win");
        assertTrue(battle.getEnded());
        assertNull(BattleRegistry.getBattleByParticipatingPlayer(ash));
    }

    @Test
    void declinedExpiredAndOptedOutInvitesStartNoBattle() {
        class_3222 gary = join("Gary"), tracey = join("Tracey");
        invite("Gary", "Tracey");
        openInvite("Tracey");
        String out = h("click 2");
        assertTrue(out.contains("You declined the co-op invite."), out);
        assertTrue(chat(gary).contains("Tracey declined your co-op invite."));
        assertNull(BattleRegistry.getBattleByParticipatingPlayer(tracey));
        // The host waits before inviting again.
        assertTrue(invite("Gary", "Tracey").contains("before sending another invite"));

        // With co-op off the partner cannot be invited; the refusal starts no cooldown.
        h("as Tracey");
        assertTrue(h("/ch coop off").contains("no longer receive Co-op invites"));
        join("Erika");
        assertTrue(invite("Erika", "Tracey").contains("Tracey has disabled co-op invites"));
        h("as Tracey");
        h("/ch coop on");

        // An invite past its expiry is swept on the server tick, and accepting it finds nothing.
        int expiry = CobbleChallengeConfig.coopInviteExpirySeconds;
        CobbleChallengeConfig.coopInviteExpirySeconds = 0;
        try {
            assertTrue(invite("Erika", "Tracey").contains("Invite sent to Tracey"));
        } finally {
            CobbleChallengeConfig.coopInviteExpirySeconds = expiry;
        }
        openInvite("Tracey");
        try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        h("tick 1");
        out = h("click 1");
        assertTrue(out.contains("No pending invite found"), out);
        assertNull(BattleRegistry.getBattleByParticipatingPlayer(tracey));
    }
}
