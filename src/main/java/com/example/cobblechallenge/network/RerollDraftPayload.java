/*
 * Asks for a reroll of the draft identified by selectionId, along with the price the sender
 * expects to pay; CODEC writes the long first, then the int.
 */
package com.example.cobblechallenge.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record RerollDraftPayload(long selectionId, int expectedPrice) implements class_8710 {
    public static final class_8710.class_9154<RerollDraftPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "reroll_draft"));
    /**
     * Both fields come back in the order they were written and are passed positionally to the
     * canonical constructor.
     */
    public static final class_9139<ByteBuf, RerollDraftPayload> CODEC =
            class_9139.method_56435(class_9135.field_48551, RerollDraftPayload::selectionId,
                    class_9135.field_48550, RerollDraftPayload::expectedPrice,
                    RerollDraftPayload::new);

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
