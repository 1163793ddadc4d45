// Stand-in for Cobblemon's BattleStartedPostEvent (the real one comes from the Cobblemon mod): a battle has started.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

public final class BattleStartedPostEvent {
    private final PokemonBattle battle;

    public BattleStartedPostEvent(PokemonBattle battle) {
        this.battle = battle;
    }

    public PokemonBattle getBattle() {
        return battle;
    }
}
