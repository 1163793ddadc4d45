// Stand-in for Cobblemon's BattlePokemon (the real one comes from the Cobblemon mod): a Pokémon taking part in a battle for an actor.
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.pokemon.Pokemon;

public final class BattlePokemon {
    private final Pokemon originalPokemon;
    private final BattleActor actor;

    public BattlePokemon(Pokemon originalPokemon, BattleActor actor) {
        this.originalPokemon = originalPokemon;
        this.actor = actor;
    }

    public Pokemon getOriginalPokemon() {
        return originalPokemon;
    }

    public BattleActor getActor() {
        return actor;
    }
}
