// Stand-in for Cobblemon's ElementalType (the real one comes from the Cobblemon mod): a type by its lowercase name.
package com.cobblemon.mod.common.api.types;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ElementalType {
    private static final Map<String, ElementalType> TYPES = new HashMap<>();
    private final String name;

    private ElementalType(String name) {
        this.name = name;
    }

    public static ElementalType of(String name) {
        return TYPES.computeIfAbsent(name.toLowerCase(Locale.ROOT), ElementalType::new);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
