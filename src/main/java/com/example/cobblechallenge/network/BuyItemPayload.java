/*
 * Wraps a single shop item id string in a payload whose type is keyed by ID under the
 * cobble_challenge namespace.
 */
package com.example.cobblechallenge.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client → server request to purchase a shop item.
 */
public record BuyItemPayload(String shopItemId) implements class_8710 {

    public static final class_8710.class_9154<BuyItemPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "buy_item"));

    /**
     * Encodes and decodes only shopItemId, through class_9135.method_56364(256), and the record
     * constructor rebuilds the payload from that one value.
     */
    public static final class_9139<ByteBuf, BuyItemPayload> CODEC =
            class_9139.method_56434(class_9135.method_56364(256), BuyItemPayload::shopItemId, BuyItemPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
