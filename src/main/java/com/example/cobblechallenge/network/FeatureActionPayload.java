/*
 * Carries an action name with a key and a value as three strings, using a hand-written codec whose
 * per-field limits of 64, 256 and 4096 are applied on both encode and decode.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Client → server feature action. */
public record FeatureActionPayload(String action, String key, String value) implements class_8710 {
    public static final class_8710.class_9154<FeatureActionPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "feature_action"));

    public static final class_9139<class_9129, FeatureActionPayload> CODEC = new class_9139<>() {
        // Reads action, key and value in that order; each limit here must match the one encode
        // uses for the same field so both ends agree on the largest string allowed.
        @Override public FeatureActionPayload decode(class_9129 buf) {
            return new FeatureActionPayload(
                    buf.method_10800(64),
                    buf.method_10800(256),
                    buf.method_10800(4096));
        }

        @Override public void encode(class_9129 buf, FeatureActionPayload p) {
            buf.method_10788(p.action, 64);
            buf.method_10788(p.key, 256);
            buf.method_10788(p.value, 4096);
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
