/*
 * Requests a co-op battle with a level, the NPC and partner entity ids, and three battle flags,
 * all sent through one six-field CODEC.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client → server: start a co-op battle against NPC {@code npcEntityId}
 * together with partner {@code partnerEntityId}, using the given battle settings.
 */
public record StartCoopBattlePayload(
        int level,
        int npcEntityId,
        int partnerEntityId,
        boolean maxIVs,
        boolean allowLegendaries,
        boolean levelSync) implements class_8710 {

    public static final class_8710.class_9154<StartCoopBattlePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "start_coop_battle"));

    /**
     * The order differs from CoopInvitePayload: here level comes first and the two entity ids
     * follow, then maxIVs, allowLegendaries and levelSync. Each side must use the codec of the
     * payload it actually received, and reordering the record's components requires reordering
     * these pairs to match.
     */
    public static final class_9139<class_2540, StartCoopBattlePayload> CODEC =
            class_9139.method_58025(
                    class_9135.field_49675, StartCoopBattlePayload::level,
                    class_9135.field_49675, StartCoopBattlePayload::npcEntityId,
                    class_9135.field_49675, StartCoopBattlePayload::partnerEntityId,
                    class_9135.field_48547, StartCoopBattlePayload::maxIVs,
                    class_9135.field_48547, StartCoopBattlePayload::allowLegendaries,
                    class_9135.field_48547, StartCoopBattlePayload::levelSync,
                    StartCoopBattlePayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
