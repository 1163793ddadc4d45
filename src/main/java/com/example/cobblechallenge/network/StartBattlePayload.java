/*
 * Carries a client's battle request to the server: the level, the integer id of the target NPC
 * entity, and four option flags for max IVs, legendaries, level sync and doubles. The six-field
 * codec pairs each field with its encoder and getter, then rebuilds the record from the values in
 * that same order. Adding a field means adding one pair at the matching place and a matching
 * record component.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Client → server: start a challenge battle against the NPC with the chosen options. */
public record StartBattlePayload(
        int level, int npcEntityId, boolean maxIVs,
        boolean allowLegendaries, boolean levelSync, boolean doubleBattle) implements class_8710 {

    /**
     * The namespace and path here form the channel id that identifies this request on the wire.
     */
    public static final class_8710.class_9154<StartBattlePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "start_battle"));

    // Wire order follows the record component order.
    public static final class_9139<class_9129, StartBattlePayload> CODEC =
            class_9139.method_58025(
                    class_9135.field_49675, StartBattlePayload::level,
                    class_9135.field_49675, StartBattlePayload::npcEntityId,
                    class_9135.field_48547, StartBattlePayload::maxIVs,
                    class_9135.field_48547, StartBattlePayload::allowLegendaries,
                    class_9135.field_48547, StartBattlePayload::levelSync,
                    class_9135.field_48547, StartBattlePayload::doubleBattle,
                    StartBattlePayload::new);

    /**
     * Returns the shared ID, which the networking layer uses to pick this record's CODEC.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
