// Stand-in for the game's VertexConsumerProvider (net.minecraft, real one in the game): here it only collects what was drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public interface class_4597 {
    /** The frame's buffer: one line per text, texture or item drawn, in order, and where each text's middle landed. */
    class class_4598 implements class_4597 {
        private final List<String> drawn = new ArrayList<>();
        private final List<double[]> middles = new ArrayList<>();

        public void record(String line) { record(line, null); }

        public void record(String line, double[] middle) {
            drawn.add(line);
            middles.add(middle);
        }

        public List<String> drawn() { return drawn; }

        /** The middle of the first text drawn that contains this one, in window units; null when none does. */
        public double[] find(String text) {
            for (int i = 0; i < drawn.size(); i++) if (middles.get(i) != null && drawn.get(i).contains(text)) return middles.get(i);
            return null;
        }
    }
}
