/*
 * Sends the player's current win streak from server to client as one int field. Its codec writes
 * the value through the accessor and reads it back through the canonical constructor.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Server → client: the player's current win streak. */
public record SyncStreakPayload(int streak) implements class_8710 {

    public static final class_8710.class_9154<SyncStreakPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "sync_streak"));

    /**
     * The same int codec serves both directions, so the client gets exactly the streak the server
     * wrote.
     */
    public static final class_9139<class_9129, SyncStreakPayload> CODEC =
            class_9139.method_56434(class_9135.field_49675, SyncStreakPayload::streak, SyncStreakPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
