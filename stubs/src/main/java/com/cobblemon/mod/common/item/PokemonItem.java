// Stand-in for Cobblemon's PokemonItem (the real one comes from the Cobblemon mod): the item stack that shows a Pokémon.
package com.cobblemon.mod.common.item;

import com.cobblemon.mod.common.CobblemonItems;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_1799;

public final class PokemonItem {
    private PokemonItem() {}

    public static class_1799 from(Pokemon pokemon, int count) {
        return new class_1799(CobblemonItems.get("pokemon_model"), count);
    }
}
