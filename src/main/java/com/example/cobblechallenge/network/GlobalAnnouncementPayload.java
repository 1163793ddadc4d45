/*
 * Sends a server-wide announcement to clients: its text, a gold flag and how many ticks it stays
 * on screen. The codec is written by hand, as a write method paired with a constructor that reads
 * from the buffer, so the two must keep the same field order.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server → client: a server-wide announcement shown on the overlay for durationTicks. */
public record GlobalAnnouncementPayload(String message, boolean isGold, int durationTicks) implements class_8710 {

    public static final class_8710.class_9154<GlobalAnnouncementPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "global_announcement"));

    /**
     * method_56438 takes an encoder that receives the record and the buffer, and a decoder that
     * receives only the buffer, so write and the buffer constructor are its two halves.
     */
    public static final class_9139<class_9129, GlobalAnnouncementPayload> CODEC =
            class_9139.method_56438(GlobalAnnouncementPayload::write, GlobalAnnouncementPayload::new);

    // Reads in the order write uses: message, isGold, durationTicks.
    public GlobalAnnouncementPayload(class_9129 buf) {
        this(buf.method_19772(), buf.readBoolean(), buf.readInt());
    }

    public void write(class_9129 buf) {
        buf.method_10814(message);
        buf.method_52964(isGold);
        // durationTicks goes out as a fixed four-byte int to match readInt in the constructor, so
        // changing only one side would misread the packet.
        buf.method_53002(durationTicks);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
