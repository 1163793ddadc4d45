/*
 * Pairs an action string with the entity id of the Spire NPC it targets, serialized as
 * method_56364(32) for the action and field_49675 for the id.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Client → server action against one Spire NPC's run. */
public record SpireActionPayload(String action, int npcEntityId) implements class_8710 {
    public static final class_8710.class_9154<SpireActionPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "spire_action"));

    /**
     * The order, action then npcEntityId, is fixed on the wire and must match the component order
     * SpireActionPayload::new takes.
     */
    public static final class_9139<class_9129, SpireActionPayload> CODEC =
            class_9139.method_56435(
                    class_9135.method_56364(32), SpireActionPayload::action,
                    class_9135.field_49675, SpireActionPayload::npcEntityId,
                    SpireActionPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
