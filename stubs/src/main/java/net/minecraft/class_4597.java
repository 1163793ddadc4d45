// Stand-in for the game's VertexConsumerProvider (net.minecraft, real one in the game): here it only collects what was drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public interface class_4597 {
    /** The frame's buffer: one line per text, texture or item drawn, in order. */
    class class_4598 implements class_4597 {
        private final List<String> drawn = new ArrayList<>();

        public void record(String line) { drawn.add(line); }

        public List<String> drawn() { return drawn; }
    }
}
