/*
 * Sends one bounty index, packed by hand: write puts the int into the buffer and the buffer
 * constructor reads it back.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ClaimBountyPayload(int bountyIndex) implements class_8710 {

    public static final class_8710.class_9154<ClaimBountyPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "claim_bounty"));

    /**
     * method_56438 takes the instance writer and the buffer constructor; both must handle the same
     * single int in the same way, or the stream falls out of step.
     */
    public static final class_9139<class_9129, ClaimBountyPayload> CODEC =
            class_9139.method_56438(ClaimBountyPayload::write, ClaimBountyPayload::new);

    public ClaimBountyPayload(class_9129 buf) {
        this(buf.readInt());
    }

    public void write(class_9129 buf) {
        buf.method_53002(bountyIndex);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
