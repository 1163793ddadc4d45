/*
 * Rate-limits six named feature actions per player. allow throws for unknown actions and returns
 * false if the same action was accepted for that player less than 250 ms earlier, measured on the
 * caller's nanosecond clock. A refusal leaves the stored time unchanged. disconnect forgets the
 * player.
 */
package com.example.cobblechallenge.logic;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class FeatureRequestGate {
    private static final Set<String> ACTIONS = Set.of("weekly", "weekly_start", "history", "admin", "admin_preview", "admin_apply");
    private static final long INTERVAL_NANOS = 250_000_000L;
    private final Map<UUID, Map<String, Long>> accepted = new HashMap<>();

    public static boolean isKnownAction(String action) { return action != null && ACTIONS.contains(action); }
    public boolean allow(UUID player, String action, long now) {
        if (!isKnownAction(action)) throw new IllegalArgumentException("Unknown feature action");
        Map<String, Long> actions = accepted.computeIfAbsent(player, ignored -> new HashMap<>());
        // Example: previous 1_000_000_000 and now 1_200_000_000 gives 200 ms and is refused; now
        // 1_250_000_000 is allowed.
        Long previous = actions.get(action); if (previous != null && now - previous < INTERVAL_NANOS) return false;
        actions.put(action, now); return true;
    }
    public void disconnect(UUID player) { accepted.remove(player); }
}
