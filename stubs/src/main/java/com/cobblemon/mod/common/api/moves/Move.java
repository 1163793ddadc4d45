// Stand-in for Cobblemon's Move (the real one comes from the Cobblemon mod): a known move by its id.
package com.cobblemon.mod.common.api.moves;

import java.util.Locale;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class Move {
    private final String name;

    public Move(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // "vine_whip" -> "Vine Whip"
    public class_5250 getDisplayName() {
        StringBuilder out = new StringBuilder();
        for (String word : name.split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return class_2561.method_43470(out.toString());
    }
}
