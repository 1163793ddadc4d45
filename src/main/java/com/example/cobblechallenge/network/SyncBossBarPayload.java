/*
 * Declares an empty server-to-client payload with its own id. Its codec writes no bytes and
 * decodes to one shared instance, so the id alone is the message.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server → client boss bar sync; registered only, nothing sends or reads it. */
public record SyncBossBarPayload() implements class_8710 {

    /**
     * The id is the whole message, since the codec carries no fields.
     */
    public static final class_8710.class_9154<SyncBossBarPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "sync_boss_bar"));

    /**
     * method_56431 always hands back this same instance, so receivers should not rely on telling
     * instances apart.
     */
    public static final class_9139<class_9129, SyncBossBarPayload> CODEC =
            class_9139.method_56431(new SyncBossBarPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
