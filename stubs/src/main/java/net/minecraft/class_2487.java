// Stand-in for the game's NbtCompound (net.minecraft, real one in the game): a map of named values written as SNBT.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class class_2487 {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    // values: Byte, Short, Integer, Long, Float, Double, String, int[] or class_2487
    private final Map<String, Object> entries = new LinkedHashMap<>();

    public class_2487() {
    }

    // used by the SNBT reader
    void putValue(String key, Object value) {
        entries.put(key, value);
    }

    // putInt / getInt
    public void method_10569(String key, int value) {
        entries.put(key, value);
    }

    public int method_10550(String key) {
        return entries.get(key) instanceof Number n ? n.intValue() : 0;
    }

    // putBoolean / getBoolean (stored as a byte)
    public void method_10556(String key, boolean value) {
        entries.put(key, (byte) (value ? 1 : 0));
    }

    public boolean method_10577(String key) {
        return entries.get(key) instanceof Number n && n.byteValue() != 0;
    }

    // putString / getString
    public void method_10582(String key, String value) {
        entries.put(key, value);
    }

    public String method_10558(String key) {
        return entries.get(key) instanceof String s ? s : "";
    }

    // put (a compound) / getCompound (a new empty one when missing)
    public void method_10566(String key, class_2487 value) {
        entries.put(key, value);
    }

    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    // putFloat / getFloat
    public void method_10548(String key, float value) {
        entries.put(key, value);
    }

    public float method_10583(String key) {
        return entries.get(key) instanceof Number n ? n.floatValue() : 0f;
    }

    // putDouble / getDouble
    public void method_10549(String key, double value) {
        entries.put(key, value);
    }

    public double method_10574(String key) {
        return entries.get(key) instanceof Number n ? n.doubleValue() : 0d;
    }

    // putUuid / getUuid (four ints, most significant first)
    public void method_25927(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        entries.put(key, new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public UUID method_25926(String key) {
        if (!method_25928(key)) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4 at '" + key + "'");
        }
        int[] a = (int[]) entries.get(key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    // containsUuid
    public boolean method_25928(String key) {
        return entries.get(key) instanceof int[] a && a.length == 4;
    }

    // contains
    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    // copy (deep)
    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v instanceof class_2487 c ? c.method_10553() : v instanceof int[] a ? a.clone() : v));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof class_2487 other) || !entries.keySet().equals(other.entries.keySet())) {
            return false;
        }
        for (Map.Entry<String, Object> e : entries.entrySet()) {
            Object a = e.getValue();
            Object b = other.entries.get(e.getKey());
            if (a instanceof int[] x ? !(b instanceof int[] y && Arrays.equals(x, y)) : !a.equals(b)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (Map.Entry<String, Object> e : entries.entrySet()) {
            Object v = e.getValue();
            h += e.getKey().hashCode() ^ (v instanceof int[] a ? Arrays.hashCode(a) : v.hashCode());
        }
        return h;
    }

    // SNBT, keys sorted: {Level:5,Name:"x",Shiny:1b,UUID:[I;1,2,3,4]}
    @Override
    public String toString() {
        List<String> keys = new ArrayList<>(entries.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder("{");
        for (String key : keys) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(SIMPLE_KEY.matcher(key).matches() ? key : quote(key)).append(':');
            appendValue(sb, entries.get(key));
        }
        return sb.append('}').toString();
    }

    private static void appendValue(StringBuilder sb, Object v) {
        if (v instanceof Byte b) {
            sb.append(b).append('b');
        } else if (v instanceof Short s) {
            sb.append(s).append('s');
        } else if (v instanceof Long l) {
            sb.append(l).append('L');
        } else if (v instanceof Float f) {
            sb.append(f).append('f');
        } else if (v instanceof Double d) {
            sb.append(d).append('d');
        } else if (v instanceof String s) {
            sb.append(quote(s));
        } else if (v instanceof int[] a) {
            sb.append("[I;");
            for (int i = 0; i < a.length; i++) {
                sb.append(i > 0 ? "," : "").append(a[i]);
            }
            sb.append(']');
        } else {
            sb.append(v); // Integer or class_2487
        }
    }

    /**
     * Always wraps the text in double quotes and escapes each inner double quote; the game's
     * writer instead switches to single quotes when the first quote character in the string is a
     * double quote, and then escapes single quotes.
     */
    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
