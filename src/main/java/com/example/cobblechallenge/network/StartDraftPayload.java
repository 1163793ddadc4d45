/*
 * Opens a draft round by bundling the round number, the list of candidate options, a selectionId
 * (a long like the one SelectDraftPickPayload, PauseDraftPayload and RerollDraftPayload carry),
 * the reroll price, the player's points and whether rerolls are enabled. Each option is a
 * DraftOption holding names, two types, six stats and a move list, encoded by its own hand-written
 * codec. The outer CODEC applies that codec to every element of the options list, so the two
 * codecs must be changed together when DraftOption gains or loses a field.
 */
package com.example.cobblechallenge.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record StartDraftPayload(
        int round, List<DraftOption> options, long selectionId,
        int rerollPrice, int points, boolean rerollsEnabled) implements class_8710 {

    public static final class_8710.class_9154<StartDraftPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "start_draft"));
    /**
     * Six field pairs in declaration order; options uses DraftOption.CODEC wrapped by
     * method_56433(method_56363()), which turns the single-option codec into one for the whole
     * List the options getter returns.
     */
    public static final class_9139<ByteBuf, StartDraftPayload> CODEC =
            class_9139.method_58025(
                    class_9135.field_48550, StartDraftPayload::round,
                    DraftOption.CODEC.method_56433(class_9135.method_56363()), StartDraftPayload::options,
                    class_9135.field_48551, StartDraftPayload::selectionId,
                    class_9135.field_48550, StartDraftPayload::rerollPrice,
                    class_9135.field_48550, StartDraftPayload::points,
                    class_9135.field_48547, StartDraftPayload::rerollsEnabled,
                    StartDraftPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    /**
     * One candidate species with its display names, two type strings, six stat ints from hp
     * through spe, and its moves.
     */
    public record DraftOption(
            String speciesName, String speciesTranslationKey,
            String type1, String type2,
            int hp, int atk, int def, int spa, int spd, int spe,
            List<String> moves) {

        public static final class_9139<ByteBuf, DraftOption> CODEC =
                new class_9139<>() {
                    // Writes four strings, then six ints, then the moves list; decode below must
                    // take the values in exactly this order.
                    @Override
                    public void encode(ByteBuf buf, DraftOption value) {
                        class_9135.field_48554.encode(buf, value.speciesName);
                        class_9135.field_48554.encode(buf, value.speciesTranslationKey);
                        class_9135.field_48554.encode(buf, value.type1);
                        class_9135.field_48554.encode(buf, value.type2);
                        class_9135.field_48550.encode(buf, value.hp);
                        class_9135.field_48550.encode(buf, value.atk);
                        class_9135.field_48550.encode(buf, value.def);
                        class_9135.field_48550.encode(buf, value.spa);
                        class_9135.field_48550.encode(buf, value.spd);
                        class_9135.field_48550.encode(buf, value.spe);
                        // The moves list uses the same list wrapping as options, here applied to
                        // the field_48554 string codec.
                        class_9135.field_48554.method_56433(class_9135.method_56363()).encode(buf, value.moves);
                    }

                    @Override
                    public DraftOption decode(ByteBuf buf) {
                        // Java evaluates constructor arguments left to right, which is what makes
                        // these consecutive decode calls read the fields in the order encode wrote
                        // them.
                        return new DraftOption(
                                class_9135.field_48554.decode(buf), class_9135.field_48554.decode(buf),
                                class_9135.field_48554.decode(buf), class_9135.field_48554.decode(buf),
                                class_9135.field_48550.decode(buf), class_9135.field_48550.decode(buf),
                                class_9135.field_48550.decode(buf), class_9135.field_48550.decode(buf),
                                class_9135.field_48550.decode(buf), class_9135.field_48550.decode(buf),
                                class_9135.field_48554.method_56433(class_9135.method_56363()).decode(buf));
                    }
                };
    }
}
