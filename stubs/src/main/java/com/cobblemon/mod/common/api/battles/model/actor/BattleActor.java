// Stand-in for Cobblemon's BattleActor (the real one comes from the Cobblemon mod): one side's participant and its Pokémon.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class BattleActor {
    private final String name;
    private final List<BattlePokemon> pokemonList = new ArrayList<>();

    protected BattleActor(String name, List<Pokemon> team) {
        this.name = name;
        for (Pokemon pokemon : team) pokemonList.add(new BattlePokemon(pokemon, this));
    }

    public String getName() {
        return name;
    }

    public List<BattlePokemon> getPokemonList() {
        return pokemonList;
    }

    public abstract Iterable<UUID> getPlayerUUIDs();
}
