// Stand-in for the game's Text (net.minecraft, real one in the game): literal or translatable text with siblings.
package net.minecraft;

import com.mojang.brigadier.Message;

import java.util.HashMap;
import java.util.Map;

public interface class_2561 extends Message, class_5348 {
    // the loaded language (key -> pattern); the client fills it from en_us.json
    Map<String, String> LANG = new HashMap<>();

    // literal
    static class_5250 method_43470(String text) {
        return new class_5250(text, null, new Object[0]);
    }

    // of
    static class_2561 method_30163(String text) {
        return method_43470(text);
    }

    // translatable
    static class_5250 method_43471(String key) {
        return new class_5250(null, key, new Object[0]);
    }

    // translatable with arguments
    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }

    // empty
    static class_5250 method_43473() {
        return method_43470("");
    }

    @Override
    String getString();

    // copy
    class_5250 method_27661();
}
