/*
 * Reports the state of a Spire run as five fields: whether a run is active, the current and best
 * floors, the NPC's entity id and whether a perk is pending.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Server → client snapshot of a player's Spire run (or its absence). */
public record SpireStatusPayload(
        boolean hasActiveRun, int currentFloor, int bestFloor,
        int npcEntityId, boolean perkPending) implements class_8710 {
    public static final class_8710.class_9154<SpireStatusPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "spire_status"));

    /**
     * method_56906 takes five codec-and-getter pairs; the two booleans bracket three ints, and the
     * receiver rebuilds the record in exactly this sequence. When hasActiveRun is false the other
     * four fields are still sent, holding whatever values the sender gave them.
     */
    public static final class_9139<class_9129, SpireStatusPayload> CODEC =
            class_9139.method_56906(
                    class_9135.field_48547, SpireStatusPayload::hasActiveRun,
                    class_9135.field_49675, SpireStatusPayload::currentFloor,
                    class_9135.field_49675, SpireStatusPayload::bestFloor,
                    class_9135.field_49675, SpireStatusPayload::npcEntityId,
                    class_9135.field_48547, SpireStatusPayload::perkPending,
                    SpireStatusPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
