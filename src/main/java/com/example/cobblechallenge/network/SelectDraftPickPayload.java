/*
 * Carries a chosen option index together with the selectionId of the draft it belongs to, through
 * a two-field CODEC.
 */
package com.example.cobblechallenge.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Client → server: player picked draft option {@code index}. */
public record SelectDraftPickPayload(int index, long selectionId) implements class_8710 {
    public static final class_8710.class_9154<SelectDraftPickPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "select_draft_pick"));

    /**
     * index goes out first via field_48550 and selectionId second via field_48551, matching the
     * component order the constructor reference expects; keep each codec paired with its getter if
     * either field changes.
     */
    public static final class_9139<ByteBuf, SelectDraftPickPayload> CODEC =
            class_9139.method_56435(
                    class_9135.field_48550, SelectDraftPickPayload::index,
                    class_9135.field_48551, SelectDraftPickPayload::selectionId,
                    SelectDraftPickPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
