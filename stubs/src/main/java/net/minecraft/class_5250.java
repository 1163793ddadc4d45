// Stand-in for the game's MutableText (net.minecraft, real one in the game): a text value with a style and siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

/**
 * Holds literal or translatable content; translation uses LANG only, with no fallback text.
 */
public class class_5250 implements class_2561 {
    private final String literal;   // set for literal text
    private final String key;       // set for translatable text
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    // formatted
    public class_5250 method_27692(class_124 formatting) {
        style = style.method_27706(formatting);
        return this;
    }

    // formatted (several)
    public class_5250 method_27695(class_124... formattings) {
        for (class_124 f : formattings) {
            method_27692(f);
        }
        return this;
    }

    // append
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    // styled
    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(literal != null ? literal : translate());
        for (class_2561 sibling : siblings) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    // resolves the key through LANG and fills in %s, %d and %1$s; an unknown key shows itself
    private String translate() {
        String pattern = class_2561.LANG.getOrDefault(key, key);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                sb.append(c);
                continue;
            }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) {
                j++;
            }
            int index = -1;
            int end = -1;
            // Unlike the game, which accepts only %s, %n$s and %% and shows the raw pattern
            // otherwise, this also fills %d.
            if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && isConversion(pattern.charAt(j + 1))) {
                index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                end = j + 1;
            } else if (j == i + 1 && isConversion(pattern.charAt(j))) {
                index = next++;
                end = j;
            } else if (pattern.charAt(i + 1) == '%') {
                sb.append('%');
                i++;
                continue;
            }
            if (end < 0) {
                sb.append(c);
                continue;
            }
            // An index outside args gives an empty string here, whereas the game shows the whole
            // raw pattern.
            sb.append(index >= 0 && index < args.length ? argString(args[index]) : "");
            i = end;
        }
        return sb.toString();
    }

    private static boolean isConversion(char c) {
        return c == 's' || c == 'd';
    }

    private static String argString(Object arg) {
        return arg instanceof class_2561 text ? text.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 t && Objects.equals(literal, t.literal) && Objects.equals(key, t.key)
                && Arrays.equals(args, t.args) && siblings.equals(t.siblings) && style.equals(t.style);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, Arrays.hashCode(args), siblings, style);
    }

    @Override
    public String toString() {
        // Gives the plain text, unlike the game's debug form with content, siblings and style.
        return getString();
    }
}
