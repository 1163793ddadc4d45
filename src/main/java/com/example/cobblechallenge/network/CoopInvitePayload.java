/*
 * Bundles the inviting host's name, the target NPC's entity id, a level and three battle toggles
 * into one payload, serialized as six fields by a single CODEC and routed by ID.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Server → guest player: {@code hostName} has invited you to a co-op battle
 * against the NPC {@code npcEntityId}, with the given battle settings.
 */
public record CoopInvitePayload(
        String hostName,
        int npcEntityId,
        int level,
        boolean maxIVs,
        boolean allowLegendaries,
        boolean levelSync) implements class_8710 {

    public static final class_8710.class_9154<CoopInvitePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "coop_invite"));

    /**
     * Fields are written and read in exactly this order: one string, two ints, then three
     * booleans. The final constructor reference receives them in the same positions, so reordering
     * the record's components must be matched here or values land in the wrong fields.
     */
    public static final class_9139<class_2540, CoopInvitePayload> CODEC =
            class_9139.method_58025(
                    class_9135.field_48554, CoopInvitePayload::hostName,
                    class_9135.field_49675, CoopInvitePayload::npcEntityId,
                    class_9135.field_49675, CoopInvitePayload::level,
                    class_9135.field_48547, CoopInvitePayload::maxIVs,
                    class_9135.field_48547, CoopInvitePayload::allowLegendaries,
                    class_9135.field_48547, CoopInvitePayload::levelSync,
                    CoopInvitePayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
