/*
 * Sends one chosen title id, coded by hand: write puts selectedTitleId with a limit of 64 and the
 * buffer constructor reads it back.
 */
package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SetTitlePayload(String selectedTitleId) implements class_8710 {

    public static final class_8710.class_9154<SetTitlePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "set_title"));

    public static final class_9139<class_9129, SetTitlePayload> CODEC =
            class_9139.method_56438(SetTitlePayload::write, SetTitlePayload::new);

    /**
     * Keep this 64 equal to the one in write so both ends agree on the longest title id allowed.
     */
    public SetTitlePayload(class_9129 buf) {
        this(buf.method_10800(64));
    }

    public void write(class_9129 buf) {
        buf.method_10788(selectedTitleId, 64);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
