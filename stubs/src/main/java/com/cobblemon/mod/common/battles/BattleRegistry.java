// Stand-in for Cobblemon's BattleRegistry (the real one comes from the Cobblemon mod): the running battles, by id and by player.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedPostEvent;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_3222;

public final class BattleRegistry {
    private static final Map<UUID, PokemonBattle> battles = new LinkedHashMap<>();

    private BattleRegistry() {}

    // Registers a new battle between the two sides and fires BATTLE_STARTED_POST.
    public static PokemonBattle startBattle(List<BattleActor> side1, List<BattleActor> side2) {
        // This stub starts every battle it is given, with no format, no cancellable
        // BATTLE_STARTED_PRE event and no checks, unlike Cobblemon's startBattle, which takes a
        // battle format and can refuse to start.
        PokemonBattle battle = new PokemonBattle(side1, side2);
        battles.put(battle.getBattleId(), battle);
        CobblemonEvents.BATTLE_STARTED_POST.emit(new BattleStartedPostEvent(battle));
        return battle;
    }

    public static PokemonBattle getBattle(UUID battleId) {
        return battles.get(battleId);
    }

    public static PokemonBattle getBattleByParticipatingPlayer(class_3222 player) {
        return getBattleByParticipatingPlayerId(player.method_5667());
    }

    public static PokemonBattle getBattleByParticipatingPlayerId(UUID playerId) {
        for (PokemonBattle battle : battles.values()) {
            for (BattleActor actor : battle.getActors()) {
                for (UUID uuid : actor.getPlayerUUIDs()) {
                    if (uuid.equals(playerId)) return battle;
                }
            }
        }
        return null;
    }

    public static void closeBattle(PokemonBattle battle) {
        battles.remove(battle.getBattleId());
    }
}
