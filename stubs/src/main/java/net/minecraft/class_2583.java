// Stand-in for the game's Style (net.minecraft, real one in the game): colour, emphasis and font of a text.
package net.minecraft;

import java.util.Objects;

/**
 * Immutable text style holding colour, three emphasis flags and font.
 */
public final class class_2583 {
    // EMPTY
    public static final class_2583 field_24360 = new class_2583(null, false, false, false, null);

    private final class_124 color;
    private final boolean bold;
    private final boolean italic;
    private final boolean strikethrough;
    private final class_2960 font;

    private class_2583(class_124 color, boolean bold, boolean italic, boolean strikethrough, class_2960 font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.strikethrough = strikethrough;
        this.font = font;
    }

    // withFont
    public class_2583 method_27704(class_2960 font) {
        return new class_2583(color, bold, italic, strikethrough, font);
    }

    // withFormatting
    public class_2583 method_27706(class_124 formatting) {
        return switch (formatting) {
            case field_1067 -> new class_2583(color, true, italic, strikethrough, font);
            case field_1056 -> new class_2583(color, bold, true, strikethrough, font);
            case field_1055 -> new class_2583(color, bold, italic, true, font);
            default -> new class_2583(formatting, bold, italic, strikethrough, font);
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 s && color == s.color && bold == s.bold && italic == s.italic
                && strikethrough == s.strikethrough && Objects.equals(font, s.font);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, strikethrough, font);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", strikethrough=" + strikethrough + ", font=" + font + "}";
    }
}
