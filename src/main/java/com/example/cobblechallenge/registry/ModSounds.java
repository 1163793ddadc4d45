package com.example.cobblechallenge.registry;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

/**
 * The mod's own sound events, registered under the "cobble_challenge" namespace: one shop music
 * track per shop tab, listed in assets/cobble_challenge/sounds.json.
 */
public class ModSounds {
    /** The shop tabs, in the order of ChallengeShopScreen's CATEGORIES. */
    private static final List<String> SHOP_TABS = List.of(
            "pokeballs", "medicine", "evolution", "misc", "services", "gacha");
    private static final Map<String, class_3414> SHOP_MUSIC = new LinkedHashMap<>();

    static {
        for (String tab : SHOP_TABS) {
            class_2960 id = class_2960.method_60655("cobble_challenge", "music.shop." + tab);
            SHOP_MUSIC.put(tab, class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id)));
        }
    }

    /** The music for a shop tab, or null for an unknown tab. */
    public static class_3414 shopMusic(String tab) {
        return SHOP_MUSIC.get(tab);
    }

    /** Calling this forces the static registrations above to run. */
    public static void register() { }
}
