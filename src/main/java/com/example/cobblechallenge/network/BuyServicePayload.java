/*
 * Packages a service purchase as two fields, and CODEC serializes them in declaration order so the
 * receiver rebuilds the same record.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client → server request to purchase a shop service.
 * {@code slotIndex} defaults to 0 when not given.
 */
public record BuyServicePayload(String serviceId, int slotIndex) implements class_8710 {

    /**
     * Slot 0 is sent on the wire exactly as an explicit 0 would be, so the receiver cannot tell
     * the two constructors apart.
     */
    public BuyServicePayload(String serviceId) {
        this(serviceId, 0);
    }

    public static final class_8710.class_9154<BuyServicePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "buy_service"));

    /**
     * serviceId goes first through method_56364(32), then slotIndex through field_49675; changing
     * this order breaks decoding of payloads sent by the other side.
     */
    public static final class_9139<class_9129, BuyServicePayload> CODEC =
            class_9139.method_56435(class_9135.method_56364(32), BuyServicePayload::serviceId,
                    class_9135.field_49675, BuyServicePayload::slotIndex,
                    BuyServicePayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
