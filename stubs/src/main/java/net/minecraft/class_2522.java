// Stand-in for the game's StringNbtReader (net.minecraft, real one in the game): parses SNBT back into a compound.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class class_2522 {
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

    private final String input;
    private int pos;

    private class_2522(String input) {
        this.input = input;
    }

    // parse
    public static class_2487 method_10718(String snbt) throws CommandSyntaxException {
        class_2522 reader = new class_2522(snbt);
        reader.skipWhitespace();
        class_2487 compound = reader.readCompound();
        reader.skipWhitespace();
        if (reader.pos < snbt.length()) {
            throw reader.error("Unexpected trailing data");
        }
        return compound;
    }

    private class_2487 readCompound() throws CommandSyntaxException {
        expect('{');
        class_2487 compound = new class_2487();
        skipWhitespace();
        while (peek() != '}') {
            boolean quoted = peek() == '"' || peek() == '\'';
            String key = quoted ? readQuoted() : readUnquoted();
            if (key.isEmpty() && !quoted) {
                throw error("Expected key");
            }
            skipWhitespace();
            expect(':');
            skipWhitespace();
            compound.putValue(key, readValue());
            skipWhitespace();
            if (peek() != ',') {
                break;
            }
            pos++;
            skipWhitespace();
        }
        expect('}');
        return compound;
    }

    private Object readValue() throws CommandSyntaxException {
        char c = peek();
        if (c == '{') {
            return readCompound();
        }
        if (c == '[') {
            return readIntArray();
        }
        if (c == '"' || c == '\'') {
            return readQuoted();
        }
        String token = readUnquoted();
        if (token.isEmpty()) {
            throw error("Expected value");
        }
        return typed(token);
    }

    private int[] readIntArray() throws CommandSyntaxException {
        expect('[');
        // Lists and byte or long arrays are rejected with this error, while the game's reader also
        // parses plain [..] lists and [B;..] and [L;..] arrays.
        if (!input.startsWith("I;", pos)) {
            throw error("Only int arrays are supported");
        }
        pos += 2;
        List<Integer> values = new ArrayList<>();
        skipWhitespace();
        while (peek() != ']') {
            String token = readUnquoted();
            if (!INT.matcher(token).matches()) {
                throw error("Expected int");
            }
            // A value past the int range, such as 3000000000, still matches INT, so
            // Integer.parseInt throws a NumberFormatException out of this method; the game's
            // reader reports such an element as a CommandSyntaxException instead.
            values.add(Integer.parseInt(token));
            skipWhitespace();
            if (peek() != ',') {
                break;
            }
            pos++;
            skipWhitespace();
        }
        expect(']');
        return values.stream().mapToInt(Integer::intValue).toArray();
    }

    // numbers by suffix (b, s, L, f, d), plain ints and decimals, true/false as bytes, else a string
    private static Object typed(String t) {
        try {
            String body = t.substring(0, t.length() - 1);
            switch (Character.toLowerCase(t.charAt(t.length() - 1))) {
                case 'b':
                    if (INT.matcher(body).matches()) return Byte.parseByte(body);
                    break;
                case 's':
                    if (INT.matcher(body).matches()) return Short.parseShort(body);
                    break;
                case 'l':
                    if (INT.matcher(body).matches()) return Long.parseLong(body);
                    break;
                case 'f':
                    if (DECIMAL.matcher(body).matches() || body.equals("NaN") || body.endsWith("Infinity")) return Float.parseFloat(body);
                    break;
                case 'd':
                    if (DECIMAL.matcher(body).matches() || body.equals("NaN") || body.endsWith("Infinity")) return Double.parseDouble(body);
                    break;
                default:
                    if (INT.matcher(t).matches()) return Integer.parseInt(t);
                    if (DECIMAL.matcher(t).matches()) return Double.parseDouble(t);
            }
        } catch (NumberFormatException e) {
            return t;
        }
        if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false")) {
            return (byte) (t.equalsIgnoreCase("true") ? 1 : 0);
        }
        return t;
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = input.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < input.length()) {
            char c = input.charAt(pos++);
            if (c == '\\') {
                if (pos >= input.length()) {
                    break;
                }
                char escaped = input.charAt(pos++);
                if (escaped != '\\' && escaped != '"' && escaped != '\'') {
                    pos--;
                    throw error("Invalid escape sequence '\\" + escaped + "' in quoted string");
                }
                sb.append(escaped);
            } else if (c == quote) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readUnquoted() {
        int start = pos;
        while (pos < input.length()) {
            char c = input.charAt(pos);
            if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+')) {
                break;
            }
            pos++;
        }
        return input.substring(start, pos);
    }

    private char peek() {
        return pos < input.length() ? input.charAt(pos) : '\0';
    }

    private void expect(char c) throws CommandSyntaxException {
        if (peek() != c) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private void skipWhitespace() {
        while (pos < input.length() && Character.isWhitespace(input.charAt(pos))) {
            pos++;
        }
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, input, pos);
    }
}
