// Stand-in for Cobblemon's player battle actor (the real one comes from the Cobblemon mod): a player with their party.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_3222;

public final class PlayerBattleActor extends BattleActor {
    private final class_3222 player;

    public PlayerBattleActor(class_3222 player, List<Pokemon> team) {
        super(player.method_5477().getString(), team);
        this.player = player;
    }

    public class_3222 getEntity() {
        return player;
    }

    @Override
    public Iterable<UUID> getPlayerUUIDs() {
        return List.of(player.method_5667());
    }
}
