/*
 * Holds one accept-or-reject flag, sent as a single boolean through CODEC and rebuilt by the
 * record constructor.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Guest client → server reply to a {@link CoopInvitePayload}: accept or
 * reject.
 */
public record CoopResponsePayload(boolean accepted) implements class_8710 {

    public static final class_8710.class_9154<CoopResponsePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "coop_response"));

    /**
     * field_48547 is the only codec used, so the whole payload body is the encoded accepted flag;
     * its ID is what keeps it apart from the coop_invite payload it answers.
     */
    public static final class_9139<class_2540, CoopResponsePayload> CODEC =
            class_9139.method_56434(
                    class_9135.field_48547, CoopResponsePayload::accepted,
                    CoopResponsePayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
