/*
 * Sends the preferred title and the set of unlocked title ids; write emits them field by field and
 * the buffer constructor mirrors it exactly.
 */
package com.example.cobblechallenge.network;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record OpenTitleScreenPayload(String currentPreferred, Set<String> unlockedTitles) implements class_8710 {

    public static final class_8710.class_9154<OpenTitleScreenPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "open_title_screen"));

    public static final class_9139<class_9129, OpenTitleScreenPayload> CODEC =
            class_9139.method_56438(OpenTitleScreenPayload::write, OpenTitleScreenPayload::new);

    public OpenTitleScreenPayload(class_9129 buf) {
        this(buf.method_19772(), readSet(buf));
    }

    /**
     * Reads the count first, then that many strings into a fresh HashSet; a count of zero or below
     * yields an empty set, and duplicate strings collapse to one entry.
     */
    private static Set<String> readSet(class_9129 buf) {
        int size = buf.readInt();
        Set<String> set = new HashSet<>();
        for (int i = 0; i < size; i++) {
            set.add(buf.method_19772());
        }
        return set;
    }

    /**
     * The set size is written before the titles so readSet knows how many strings to read back.
     */
    public void write(class_9129 buf) {
        buf.method_10814(currentPreferred);
        buf.method_53002(unlockedTitles.size());
        for (String t : unlockedTitles) {
            buf.method_10814(t);
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
