// Stand-in for Cobblemon's NPC trainer battle actor (the real one comes from the Cobblemon mod): a named trainer with a team, no players.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.List;
import java.util.UUID;

public final class TrainerBattleActor extends BattleActor {
    public TrainerBattleActor(String name, List<Pokemon> team) {
        super(name, team);
    }

    @Override
    public Iterable<UUID> getPlayerUUIDs() {
        return List.of();
    }
}
