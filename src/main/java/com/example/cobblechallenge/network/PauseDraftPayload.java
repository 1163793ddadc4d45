/*
 * Names the draft selection to pause by a single long, serialized with field_48551 and rebuilt by
 * the record constructor; ID keys it under pause_draft.
 */
package com.example.cobblechallenge.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record PauseDraftPayload(long selectionId) implements class_8710 {
    public static final class_8710.class_9154<PauseDraftPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "pause_draft"));
    /**
     * The body is only selectionId, so no other draft state travels with it.
     */
    public static final class_9139<ByteBuf, PauseDraftPayload> CODEC =
            class_9139.method_56434(class_9135.field_48551, PauseDraftPayload::selectionId,
                    PauseDraftPayload::new);

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
