/*
 * Rate-limits incoming requests: allow counts calls per player and group in fixed windows, notify
 * throttles one separate notice per player, and disconnect drops both records.
 */
package com.example.cobblechallenge.network;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Per-player, per-group request counters over one-second windows, cleared on disconnect. */
public final class PacketRequestGate {
    /**
     * Must be in the same unit as the now arguments; with nanosecond timestamps this is one
     * second.
     */
    private static final long WINDOW = 1_000_000_000L;

    public enum Group {
        CATALOG(4), LEADERBOARD(12), TITLE(6), PURCHASE(12), START(4), SPIRE(8);
        final int limit;
        Group(int limit) { this.limit = limit; }
    }

    private static final class Counter {
        long start;
        int used;
        Counter(long now) { start = now; }
    }

    private final Map<UUID, EnumMap<Group, Counter>> players = new HashMap<>();
    private final Map<UUID, Long> notices = new HashMap<>();

    public boolean allow(UUID player, Group group, long now) {
        EnumMap<Group, Counter> counters = players.computeIfAbsent(
                player, ignored -> new EnumMap<>(Group.class));
        Counter counter = counters.computeIfAbsent(group, ignored -> new Counter(now));
        // A window restarts at the first call after it expires: for example, CATALOG (limit 4)
        // starting at t allows four calls before t+WINDOW, and the next call at or after t+WINDOW
        // resets used to 0.
        if (now - counter.start >= WINDOW) {
            counter.start = now;
            counter.used = 0;
        }
        // Refused calls do not increment used.
        if (counter.used >= group.limit) return false;
        counter.used++;
        return true;
    }

    /** Allows at most one notice per player per window, independently of other players. */
    public boolean notify(UUID player, long now) {
        Long previous = notices.get(player);
        // A refusal leaves the stored time unchanged, so the next notice waits a full WINDOW from
        // the last granted one.
        if (previous != null && now - previous < WINDOW) return false;
        notices.put(player, now);
        return true;
    }

    public void disconnect(UUID player) {
        players.remove(player);
        notices.remove(player);
    }
}
