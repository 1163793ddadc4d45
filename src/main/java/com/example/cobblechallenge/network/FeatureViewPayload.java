/*
 * Delivers a generic view as four strings, kind, body, key and value, through a hand-built codec
 * that gives each field its own fixed cap.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server → client responses for generic feature views. */
public record FeatureViewPayload(
        String kind,
        String body,
        String key,
        String value
) implements class_8710 {
    public static final class_8710.class_9154<FeatureViewPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "feature_view"));

    /**
     * body has by far the largest cap, 24000, against 16 for kind, 256 for key and 4096 for value.
     * Decode and encode must list the fields in the same order with the same caps, or a field is
     * read with the wrong limit and the rest of the buffer is misread.
     */
    public static final class_9139<class_9129, FeatureViewPayload> CODEC = new class_9139<>() {
        @Override public FeatureViewPayload decode(class_9129 buf) {
            return new FeatureViewPayload(
                    buf.method_10800(16),
                    buf.method_10800(24000),
                    buf.method_10800(256),
                    buf.method_10800(4096));
        }

        @Override public void encode(class_9129 buf, FeatureViewPayload p) {
            buf.method_10788(p.kind, 16);
            buf.method_10788(p.body, 24000);
            buf.method_10788(p.key, 256);
            buf.method_10788(p.value, 4096);
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
