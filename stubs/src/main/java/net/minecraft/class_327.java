// Stand-in for the game's TextRenderer (net.minecraft, real one in the game): every character 6 px wide, lines 9 px high.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

public class class_327 {
    private static final int CHAR_WIDTH = 6;
    public final int field_2000 = 9;

    private static int width(String text) { return text.length() * CHAR_WIDTH; }

    public int method_27525(class_5348 text) { return width(text.getString()); }

    public String method_27523(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        return text.length() > chars ? text.substring(0, chars) : text;
    }

    /** Splits at line breaks, then fills each line with whole words; a word wider than a line is cut. */
    public List<class_5481> method_1728(class_5348 text, int maxWidth) {
        int chars = Math.max(1, maxWidth / CHAR_WIDTH);
        List<class_5481> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (word.isEmpty()) continue;
                if (line.length() > 0 && line.length() + 1 + word.length() <= chars) {
                    line.append(' ').append(word);
                    continue;
                }
                if (line.length() > 0) {
                    add(lines, line.toString());
                    line.setLength(0);
                }
                while (word.length() > chars) {
                    add(lines, word.substring(0, chars));
                    word = word.substring(chars);
                }
                line.append(word);
            }
            add(lines, line.toString());
        }
        return lines;
    }

    private static void add(List<class_5481> lines, String line) {
        lines.add(() -> line);
    }

    /** Draws into the recording consumers; returns the x after the text. */
    public int method_27521(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            class_4597 consumers, class_6415 layerType, int backgroundColor, int light) {
        if (consumers instanceof class_4597.class_4598 immediate) immediate.record(text);
        return (int) x + width(text);
    }

    public enum class_6415 {
        field_33993
    }
}
