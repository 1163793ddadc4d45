package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Client → server: buy one Mystery Box roll. */
public record BuyGachaPayload() implements class_8710 {

    public static final class_8710.class_9154<BuyGachaPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "buy_gacha"));

    // No fields travel; the price and pool are the server's.
    public static final class_9139<class_9129, BuyGachaPayload> CODEC =
            class_9139.method_56431(new BuyGachaPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
