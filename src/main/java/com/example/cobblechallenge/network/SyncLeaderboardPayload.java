/*
 * Sends one level's leaderboard to the client: the level, a list of entries and the player's own
 * rank, encoded by hand. write puts the level, then the entry count, then each entry's uuid, name
 * and streak, and last the rank. The buffer constructor reads them back in that order, with
 * readEntries taking the count and the entries between the two ints. For example, two entries go
 * out as level, 2, uuid, name, streak, uuid, name, streak, rank.
 */
package com.example.cobblechallenge.network;

import com.example.cobblechallenge.logic.LeaderboardManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server → client: the top entries of one level's leaderboard and the player's rank in it. */
public record SyncLeaderboardPayload(
        int level, List<LeaderboardManager.LeaderboardEntry> entries, int playerRank) implements class_8710 {

    public static final class_8710.class_9154<SyncLeaderboardPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "sync_leaderboard"));

    public static final class_9139<class_9129, SyncLeaderboardPayload> CODEC =
            class_9139.method_56438(SyncLeaderboardPayload::write, SyncLeaderboardPayload::new);

    public SyncLeaderboardPayload(class_9129 buf) {
        // Java evaluates the arguments left to right, so level, the entry block and playerRank are
        // read in the order they were written.
        this(buf.readInt(), readEntries(buf), buf.readInt());
    }

    // Each entry is uuid, name, streak: all that LeaderboardScreen reads.
    private static List<LeaderboardManager.LeaderboardEntry> readEntries(class_9129 buf) {
        // A count of zero or less makes the loop below run no times and gives an empty list.
        int size = buf.readInt();
        List<LeaderboardManager.LeaderboardEntry> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // The arguments again evaluate left to right, so the first string is the uuid and the
            // second the name, as write orders them.
            list.add(new LeaderboardManager.LeaderboardEntry(buf.method_19772(), buf.method_19772(), buf.readInt()));
        }
        return list;
    }

    /** A null uuid or name goes out as an empty string. */
    public void write(class_9129 buf) {
        buf.method_53002(level);
        buf.method_53002(entries.size());
        for (LeaderboardManager.LeaderboardEntry e : entries) {
            buf.method_10814(e.uuid == null ? "" : e.uuid);
            buf.method_10814(e.name == null ? "" : e.name);
            buf.method_53002(e.streak);
        }
        // The rank comes after every entry, so a reader can reach it only after consuming the
        // whole list.
        buf.method_53002(playerRank);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
