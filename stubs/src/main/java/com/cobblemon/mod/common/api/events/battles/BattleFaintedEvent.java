// Stand-in for Cobblemon's BattleFaintedEvent (the real one comes from the Cobblemon mod): a Pokémon fainted in a battle.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public final class BattleFaintedEvent {
    private final PokemonBattle battle;
    private final BattlePokemon killed;

    public BattleFaintedEvent(PokemonBattle battle, BattlePokemon killed) {
        this.battle = battle;
        this.killed = killed;
    }

    public PokemonBattle getBattle() {
        return battle;
    }

    public BattlePokemon getKilled() {
        return killed;
    }
}
