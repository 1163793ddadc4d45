/*
 * Dispatches a player's challenge-menu actions to the weekly challenge, battle history and
 * operator config editing, and sends each result back as a FeatureViewPayload of a given kind.
 * handle drops unknown actions, throttles the rest through the shared FeatureRequestGate, then
 * switches on the action, and turns any exception into an error view. Admin edits take two steps:
 * admin_preview validates the input and stores a Preview per player UUID for two minutes, and
 * admin_apply must then send the same input before AdminEditor.apply runs and the shop is synced
 * to everyone. disconnect clears the per-player state held here and in the other services.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.network.FeatureActionPayload;
import com.example.cobblechallenge.network.FeatureViewPayload;
import com.example.cobblechallenge.network.ModNetworking;
import com.example.cobblechallenge.util.CobbleChallengeConfig;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Server-side handling of challenge menu requests.
 */
public final class FeatureService {
    /**
     * A validated change waiting for confirmation; expires is an absolute
     * System.currentTimeMillis() deadline.
     */
    private record Preview(AdminEditor.Change change, long expires) { }
    /**
     * Holds at most one pending preview per player UUID: a new admin_preview replaces the old one,
     * and admin_apply or disconnect removes it.
     */
    private static final Map<UUID, Preview> previews = new HashMap<>();
    private static final FeatureRequestGate requests = new FeatureRequestGate();

    public static void handle(class_3222 player, FeatureActionPayload payload) {
        // Unknown actions return before the gate and the try block, so they get no reply and are
        // not counted by the gate.
        if (!FeatureRequestGate.isKnownAction(payload.action())) return;
        try {
            // nanoTime is monotonic, so changes to the wall clock do not shift the throttle
            // window.
            if (!requests.allow(player.method_5667(), payload.action(), System.nanoTime())) {
                send(player, "error", "Please wait a moment before repeating this action.", "", "");
                return;
            }

            switch (payload.action()) {
                case "weekly" -> openWeekly(player);
                case "weekly_start" -> {
                    // null means the battle started; any other value is the reason it did not, and
                    // it is shown on the weekly view with a retry hint.
                    String weeklyStartError = WeeklyChallenge.start(player);
                    if (weeklyStartError == null) {
                        send(player, "battle_started", "", "", "");
                    } else {
                        send(player, "weekly", weeklyStartError
                                + "\n\nYour team and saved Draft choices are preserved.\nCheck the conditions, then retry Start.", "", "");
                    }
                }
                case "history" -> openHistory(player);
                case "admin", "admin_preview", "admin_apply" -> {
                    // This check runs inside the try, and the catch repeats the method_5687(2)
                    // test, so a non-operator gets the generic error view rather than the admin
                    // one.
                    if (!player.method_5687(2)) throw new IllegalArgumentException("Operator permission required");
                    String result = AdminEditor.help();
                    if (payload.action().equals("admin_preview")) {
                        AdminEditor.Change change = AdminEditor.validate(payload.key(), payload.value());
                        // 120_000 ms is two minutes; a preview made at t=1,000,000 ms can be
                        // applied until t=1,120,000.
                        previews.put(player.method_5667(), new Preview(change, System.currentTimeMillis() + 120_000L));
                        result = "PREVIEW (not saved):\n" + change.preview() + "\n\nPress Apply within two minutes.\n\n" + result;
                    } else if (payload.action().equals("admin_apply")) {
                        // The preview is removed before any check, so a failed or mismatched apply
                        // still uses it up and the operator must preview again.
                        Preview preview = previews.remove(player.method_5667());
                        if (preview == null || preview.expires < System.currentTimeMillis()) throw new IllegalArgumentException("Preview missing or expired");
                        // The submitted input is validated again and must give the same key and
                        // preview text; the stored change is the one that gets applied.
                        AdminEditor.Change change = AdminEditor.validate(payload.key(), payload.value());
                        if (!change.key().equals(preview.change.key()) || !change.preview().equals(preview.change.preview())) {
                            throw new IllegalArgumentException("Input changed; preview again");
                        }
                        AdminEditor.apply(preview.change);
                        ModNetworking.syncShopToAll(player.method_5682());
                        CobbleChallengeMod.LOGGER.info("Admin {} applied {}", player.method_5477().getString(), preview.change.preview());
                        result = "SAVED: " + preview.change.preview() + "\n\n" + result;
                    }
                    send(player, "admin", result, payload.key(), payload.value());
                }
                default -> throw new IllegalArgumentException("Unknown action");
            }
        } catch (Exception e) {
            // IllegalArgumentException counts as an expected rejection and is not logged; any
            // other exception is logged with its stack trace and its message is hidden from the
            // player.
            boolean expected = e instanceof IllegalArgumentException;
            if (!expected) CobbleChallengeMod.LOGGER.error("Feature request failed: " + payload.action(), e);
            // Operators on an admin action see the message and the help text, with their key and
            // value echoed back; everyone else gets one generic error.
            if (payload.action().startsWith("admin") && player.method_5687(2)) {
                String message = expected ? e.getMessage() : "Internal error; check the server log.";
                send(player, "admin", "ERROR: " + message + "\n\n" + AdminEditor.help(), payload.key(), payload.value());
            } else {
                send(player, "error", "This feature could not be opened. Check your permissions or contact an administrator.", "", "");
            }
        }
    }

    /**
     * Sends a notice only when the feature is disabled; otherwise sends the fixed rules text plus
     * at most the first 20 scores, in the order WeeklyChallenge.scores returns them, numbered from
     * 1.
     */
    public static void openWeekly(class_3222 player) {
        if (!CobbleChallengeConfig.enableWeeklyChallenge) {
            send(player, "weekly", "The weekly challenge is disabled by the server configuration (enableWeeklyChallenge).", "", "");
            return;
        }
        StringBuilder body = new StringBuilder();
        body.append("Week starting ").append(WeeklyChallenge.week()).append(" (Monday UTC)\n");
        body.append("Single battle, level sync 100, no bag items. No NPC transformations.\n");
        body.append("The same saved opponent team for everyone. Your own team is used.\n");
        body.append("Ranking: fewest turns, then shortest battle. Cosmetic title only.\n");
        body.append("Stand near a general or Lv 100 Challenge NPC and press Start.\n\n");
        int rank = 0;
        for (WeeklyChallenge.Score score : WeeklyChallenge.scores().stream().limit(20).toList()) {
            body.append(++rank).append(". ").append(score.name()).append(" / ")
                    .append(score.turns()).append(" turns / ").append(score.seconds()).append("s\n");
        }
        send(player, "weekly", body.toString(), "", "");
    }

    /**
     * Lists at most the first 50 entries from BattleHistory.entries. Each entry has a UTC header
     * line, a stats line, the streak reason, and an Items line only when loot is non-empty.
     */
    public static void openHistory(class_3222 player) {
        StringBuilder body = new StringBuilder("Your latest battles (newest first). Points include bounty rewards.\n\n");
        // entry.date() is read as epoch milliseconds; for example, 0 formats as 01-01 00:00.
        DateTimeFormatter timestamp = DateTimeFormatter.ofPattern("MM-dd HH:mm").withZone(ZoneOffset.UTC);
        for (BattleHistory.Entry entry : BattleHistory.entries(player.method_5667()).stream().limit(50).toList()) {
            body.append(timestamp.format(Instant.ofEpochMilli(entry.date()))).append(" UTC | ")
                    .append(entry.mode()).append(" Lv ").append(entry.level()).append(" | ")
                    .append(entry.result()).append("\n");
            body.append(entry.turns()).append(" turns / ").append(entry.seconds()).append("s / +")
                    .append(entry.points()).append(" Pts\n").append(entry.streakReason()).append("\n\n");
            if (entry.loot() != null && !entry.loot().isEmpty()) body.append("Items: ").append(entry.loot()).append("\n\n");
        }
        send(player, "history", body.toString(), "", "");
    }

    private static void send(class_3222 player, String kind, String body, String key, String value) {
        // canSend is false when the client has not registered this payload channel; such a player
        // gets a red chat message instead of the view.
        if (!ServerPlayNetworking.canSend(player, FeatureViewPayload.ID)) {
            player.method_7353(class_2561.method_43470("§cUpdate Cobblemon Challenger on the client and server to the same version to use this menu."), false);
            return;
        }
        // The body is cut to at most 24,000 characters, so a 30,000-character history arrives as
        // its first 24,000.
        ServerPlayNetworking.send(player, new FeatureViewPayload(kind, body.substring(0, Math.min(24_000, body.length())), key, value));
    }

    /**
     * Takes a leaving player's UUID, drops their pending preview, and calls the per-player cleanup
     * in the gate, BattleHistory and WeeklyChallenge.
     */
    public static void disconnect(UUID uuid) {
        previews.remove(uuid);
        requests.disconnect(uuid);
        BattleHistory.disconnect(uuid);
        WeeklyChallenge.cancel(uuid);
    }
}
