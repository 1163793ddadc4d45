/*
 * Empty marker payload: receiving it under its ID is the request itself, with nothing to decode.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Client → server: open the shop for this player. */
public record RequestShopPayload() implements class_8710 {
    public static final class_8710.class_9154<RequestShopPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "request_shop"));

    /**
     * Built from one ready-made instance because the record has no components to serialize.
     */
    public static final class_9139<class_9129, RequestShopPayload> CODEC =
            class_9139.method_56431(new RequestShopPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
