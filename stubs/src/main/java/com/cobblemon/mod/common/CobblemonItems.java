// Stand-in for Cobblemon's item registrations (the real ones come from the Cobblemon mod): the cobblemon: items this project names.
package com.cobblemon.mod.common;

import java.util.List;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class CobblemonItems {
    private static final List<String> IDS = List.of(
            "pokemon_model", "relic_coin",
            "poke_ball", "great_ball", "ultra_ball", "master_ball", "premier_ball", "heal_ball", "net_ball", "nest_ball",
            "dive_ball", "dusk_ball", "timer_ball", "quick_ball", "luxury_ball",
            "potion", "super_potion", "hyper_potion", "max_potion", "full_restore", "revive", "max_revive", "full_heal",
            "ether", "max_ether", "elixir", "max_elixir",
            "fire_stone", "water_stone", "thunder_stone", "leaf_stone", "moon_stone", "sun_stone", "shiny_stone",
            "dusk_stone", "dawn_stone", "ice_stone", "oval_stone", "everstone",
            "rare_candy", "exp_candy_xs", "exp_candy_s", "exp_candy_m", "exp_candy_l", "exp_candy_xl",
            "hp_up", "protein", "iron", "calcium", "zinc", "carbos",
            "ability_patch", "bottle_cap_gold", "lucky_egg", "life_orb", "choice_band", "choice_scarf", "choice_specs",
            "assault_vest", "rocky_helmet");
    private static boolean registered;

    private CobblemonItems() {}

    public static class_1792 get(String path) {
        return class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", path));
    }

    public static synchronized void register() {
        if (registered) return;
        registered = true;
        for (String id : IDS) {
            // Each id becomes a plain item with no behaviour of its own in this stub, unlike
            // Cobblemon, whose Poké Balls, potions and candies are items that act when used.
            class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("cobblemon", id), new class_1792());
        }
    }
}
