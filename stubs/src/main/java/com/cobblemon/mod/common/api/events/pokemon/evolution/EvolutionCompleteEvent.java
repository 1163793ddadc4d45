// Stand-in for Cobblemon's EvolutionCompleteEvent (the real one comes from the Cobblemon mod): a Pokémon has evolved.
package com.cobblemon.mod.common.api.events.pokemon.evolution;

import com.cobblemon.mod.common.pokemon.Pokemon;

public final class EvolutionCompleteEvent {
    private final Pokemon pokemon;

    public EvolutionCompleteEvent(Pokemon pokemon) {
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }
}
