/*
 * Keeps co-op double battle invites in memory. sendInvite validates the host, partner and NPC,
 * stores an invite keyed by the partner's UUID, sets a host cooldown and notifies both players.
 * handleResponse consumes that invite, re-checks everything against the current state and hands
 * both players to BattleHandler.startCoopBattle. All calls share the three static collections:
 * tick sweeps expired invites and cooldowns, and onPlayerDisconnect clears a player's entries as
 * partner or as host. The opt-out set is changed only through setOptOut and blocks invites to any
 * partner listed in it.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.network.CoopInvitePayload;
import com.example.cobblechallenge.util.ChallengeNpcRules;
import com.example.cobblechallenge.util.CobbleChallengeConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5321;

public class CoopInviteManager {

    /**
     * Snapshot of an invite taken at send time. The NPC is stored by entity id, which is used to
     * find it again, and by UUID plus dimension, which confirm it is still the same entity.
     * expireAt is an absolute System.currentTimeMillis value.
     */
    private record CoopInvite(
            UUID hostUUID,
            String hostName,
            int npcEntityId,
            UUID npcUuid,
            class_5321<class_1937> dimension,
            int level,
            boolean maxIVs,
            boolean allowLegendaries,
            boolean levelSync,
            long expireAt
    ) {}

    // Partner UUID -> Active invite
    private static final Map<UUID, CoopInvite> pendingInvites = new HashMap<>();
    // Host UUID -> Cooldown expiry timestamp
    private static final Map<UUID, Long> hostCooldowns = new HashMap<>();
    // Players who opted out of receiving co-op invites
    private static final Set<UUID> optedOut = new HashSet<>();

    /**
     * Enable or disable receiving co-op invites for a player.
     */
    public static void setOptOut(UUID playerUuid, boolean optOut) {
        if (optOut) {
            optedOut.add(playerUuid);
        } else {
            optedOut.remove(playerUuid);
        }
    }

    /**
     * Returns true if the player has opted out of receiving co-op invites.
     */
    public static boolean isOptedOut(UUID playerUuid) {
        return optedOut.contains(playerUuid);
    }

    /**
     * Runs its checks in a fixed order and stops at the first failure, messaging only the host.
     * Nothing is stored until every check passes, so a rejected attempt neither starts a cooldown
     * nor creates an invite.
     */
    public static void sendInvite(class_3222 host, class_3222 partner,
                                  class_1297 npc, int level, boolean maxIVs,
                                  boolean allowLegendaries, boolean levelSync) {
        // The coop toggle and the NPC rule are checked again in handleResponse, because config or
        // NPC state may change while the invite waits.
        if (!CobbleChallengeConfig.enableCoop || !ChallengeNpcRules.canChallenge(host, npc, level)) {
            host.method_7353(class_2561.method_43470("§c[Co-op] Invalid challenge NPC or level."), false);
            return;
        }

        // Partner must be in the same world and within the invite radius
        double radius = Math.max(1, CobbleChallengeConfig.coopInviteRadiusBlocks);
        // The radius floor of 1 stops a zero or negative config from rejecting every partner.
        // Comparing against radius squared means the call yields a squared distance: a radius of
        // 16 allows a squared distance of up to 256.
        if (partner.method_37908() != host.method_37908() || host.method_5858(partner) > radius * radius) {
            host.method_7353(class_2561.method_43470("§c[Co-op] Partner player is too far away."), false);
            return;
        }

        // Prevent self-inviting (host and partner must be different players)
        if (host.method_5667().equals(partner.method_5667())) {
            host.method_7353(class_2561.method_43470("§c[Co-op] You cannot invite yourself!"), false);
            return;
        }

        long now = System.currentTimeMillis();

        // Cooldown: host can only send one invite per cooldown window
        Long cooldownExpiry = hostCooldowns.get(host.method_5667());
        if (cooldownExpiry != null && now < cooldownExpiry) {
            // Rounds the wait up to whole seconds plus one: 2500 ms left gives 2500/1000+1 = 3 s,
            // and exactly 1000 ms left gives 2 s.
            long remaining = (cooldownExpiry - now) / 1000 + 1;
            host.method_7353(class_2561.method_43470(
                    "§c[Co-op] Please wait §e" + remaining + "s§c before sending another invite."), false);
            return;
        }

        // Partner has opted out of receiving co-op invites
        if (optedOut.contains(partner.method_5667())) {
            host.method_7353(class_2561.method_43470(
                    "§c[Co-op] §e" + partner.method_5477().getString() +
                    " §chas disabled co-op invites. You cannot invite them."), false);
            return;
        }

        // Host cannot be in any active challenge
        if (BattleHandler.hasActiveChallenge(host)) {
            host.method_7353(class_2561.method_43470("§c[Co-op] You already have an active challenge!"), false);
            return;
        }

        // Partner cannot be in any active challenge
        if (BattleHandler.hasActiveChallenge(partner)) {
            host.method_7353(class_2561.method_43470("§c[Co-op] " + partner.method_5477().getString() + " is already in a battle!"), false);
            return;
        }

        // Partner cannot already have a pending invite
        if (pendingInvites.containsKey(partner.method_5667())) {
            host.method_7353(class_2561.method_43470("§c[Co-op] " + partner.method_5477().getString() + " already has a pending invite!"), false);
            return;
        }

        // Set host cooldown (10s minimum)
        int cooldownSec = Math.max(10, CobbleChallengeConfig.coopInviteExpirySeconds);
        // The cooldown follows the invite expiry but never drops below 10 s: an expiry of 30 s
        // gives a 30 s cooldown, and an expiry of 5 s still gives 10 s.
        hostCooldowns.put(host.method_5667(), now + cooldownSec * 1000L);

        // Store the invite
        long expiryMs = CobbleChallengeConfig.coopInviteExpirySeconds * 1000L;
        // The expiry uses the raw config value without the 10 s floor, so the invite window and
        // the cooldown only match when the config is 10 s or more.
        CoopInvite invite = new CoopInvite(
                host.method_5667(),
                host.method_5477().getString(),
                npc.method_5628(),
                npc.method_5667(),
                host.method_37908().method_27983(),
                level,
                maxIVs,
                allowLegendaries,
                levelSync,
                now + expiryMs
        );
        // handleResponse looks the invite up under the partner's UUID, because only the partner's
        // identity arrives with a response.
        pendingInvites.put(partner.method_5667(), invite);

        host.method_7353(class_2561.method_43470("§6[Co-op] §eInvite sent to §a" + partner.method_5477().getString() + "§e! Waiting for response..."), false);

        // The payload gives the partner's UI the NPC's entity id and the options. Acceptance uses
        // the stored invite, not this payload.
        ServerPlayNetworking.send(partner, new CoopInvitePayload(host.method_5477().getString(), npc.method_5628(), level, maxIVs, allowLegendaries, levelSync));

        // Also send chat messages
        partner.method_7353(class_2561.method_43470("§6[Co-op] §e" + host.method_5477().getString() + " §finvites you to a Level §6§l" + level + "§r§f Co-op Double Battle!"), false);
        partner.method_7353(class_2561.method_43470("§7Click §aACCEPT§7 in the UI, or wait §c" + CobbleChallengeConfig.coopInviteExpirySeconds + "s §7for the invite to expire."), false);
        partner.method_7353(class_2561.method_43470("§7To stop receiving invites: §f/ch coop off"), false);
    }

    /**
     * Removes the invite before any check, so each invite is answered once: after a decline, an
     * expiry or a failed re-check, a second response finds nothing. The expiry test below catches
     * invites that tick has not swept yet.
     */
    public static void handleResponse(class_3222 partner, boolean accepted) {
        CoopInvite invite = pendingInvites.remove(partner.method_5667());

        if (invite == null) {
            partner.method_7353(class_2561.method_43470("§c[Co-op] No pending invite found (it may have expired)."), false);
            return;
        }

        if (System.currentTimeMillis() > invite.expireAt()) {
            partner.method_7353(class_2561.method_43470("§c[Co-op] The co-op invite has expired."), false);
            return;
        }

        // The host is looked up by UUID in the server's player list, because the host may have
        // left since sending.
        class_3222 host = partner.method_5682().method_3760().method_14602(invite.hostUUID());
        if (host == null) {
            partner.method_7353(class_2561.method_43470("§c[Co-op] The host player is no longer online."), false);
            return;
        }

        if (!accepted) {
            partner.method_7353(class_2561.method_43470("§c[Co-op] You declined the co-op invite."), false);
            host.method_7353(class_2561.method_43470("§c[Co-op] " + partner.method_5477().getString() + " declined your co-op invite."), false);
            return;
        }

        // Both players' session state at the time of ACCEPT (not invite time)
        if (BattleHandler.hasActiveChallenge(host)) {
            partner.method_7353(class_2561.method_43470("§c[Co-op] The host is now in another battle."), false);
            return;
        }
        if (BattleHandler.hasActiveChallenge(partner)) {
            partner.method_7353(class_2561.method_43470("§c[Co-op] You are already in a battle!"), false);
            return;
        }

        // Searches for the NPC by entity id in the host's current world; if the host changed
        // dimension, the dimension test below rejects the match.
        class_1297 npc = host.method_51469().method_8469(invite.npcEntityId());

        // Verify dimension, NPC existence and UUID (entity IDs can be reused)
        if (!host.method_37908().method_27983().equals(invite.dimension())
                || npc == null
                || !npc.method_5667().equals(invite.npcUuid())) {
            host.method_7353(class_2561.method_43470("§c[Co-op] NPC no longer found. Please re-interact with the NPC."), false);
            partner.method_7353(class_2561.method_43470("§c[Co-op] NPC no longer found. Battle cancelled."), false);
            return;
        }

        // Re-validate challenge blocker from config at accept time
        if (!CobbleChallengeConfig.enableCoop || !ChallengeNpcRules.canChallenge(host, npc, invite.level())) {
            host.method_7353(class_2561.method_43470("§c[Co-op] Players or NPC are no longer in range."), false);
            partner.method_7353(class_2561.method_43470("§c[Co-op] Players or NPC are no longer in range."), false);
            return;
        }

        // Re-check current range at accept time
        double radius = Math.max(1, CobbleChallengeConfig.coopInviteRadiusBlocks);
        // host.method_5858(npc) > 64 uses the same squared measure, so at accept time the host
        // must be within 8 blocks of the NPC, whatever the invite radius is.
        if (host.method_37908() != partner.method_37908()
                || host.method_5858(partner) > radius * radius
                || host.method_5858(npc) > 64) {
            host.method_7353(class_2561.method_43470("§c[Co-op] Players or NPC are no longer in range."), false);
            partner.method_7353(class_2561.method_43470("§c[Co-op] Players or NPC are no longer in range."), false);
            return;
        }

        host.method_7353(class_2561.method_43470("§a[Co-op] " + partner.method_5477().getString() + " accepted! Starting co-op battle!"), false);
        partner.method_7353(class_2561.method_43470("§a[Co-op] You accepted! Starting co-op battle with " + invite.hostName() + "!"), false);

        // Every battle option comes from the stored invite, so the partner gets exactly the
        // settings the host chose at send time.
        BattleHandler.startCoopBattle(host, partner, invite.level(), npc, invite.maxIVs(), invite.allowLegendaries(), invite.levelSync());
    }

    /**
     * Clean up all state for a disconnecting player.
     * Removes their pending invite (as partner) and any pending invites
     * where they were the host, so mappings don't leak.
     */
    public static void onPlayerDisconnect(UUID playerUuid) {
        // Opt-out choices are not cleared here, so they last across reconnects for as long as the
        // static set lives.
        pendingInvites.remove(playerUuid);
        // Drops every invite this player sent as host, whichever partner holds it.
        pendingInvites.entrySet().removeIf(e -> e.getValue().hostUUID().equals(playerUuid));
        hostCooldowns.remove(playerUuid);
    }

    /**
     * Periodic tick to sweep expired invites and cooldowns.
     */
    public static void tick() {
        long now = System.currentTimeMillis();
        // Expired invites are dropped without telling either player and are only logged at debug
        // level; a partner who responds afterwards gets the no-pending-invite message.
        pendingInvites.entrySet().removeIf(e -> {
            if (now > e.getValue().expireAt()) {
                CobbleChallengeMod.LOGGER.debug("Co-op invite for {} expired.", e.getKey());
                return true;
            }
            return false;
        });
        // sendInvite already ignores cooldowns that have passed, so this sweep only keeps the map
        // from growing.
        hostCooldowns.entrySet().removeIf(e -> now > e.getValue());
    }
}
