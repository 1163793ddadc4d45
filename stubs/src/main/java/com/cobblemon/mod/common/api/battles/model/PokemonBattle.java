// Stand-in for Cobblemon's PokemonBattle (the real one comes from the Cobblemon mod): two sides of actors, a turn count, ended by the host.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import net.minecraft.class_3222;

public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final List<BattleActor> side1;
    private final List<BattleActor> side2;
    private final List<Function1<PokemonBattle, Unit>> onEndHandlers = new ArrayList<>();
    private int turn;
    private boolean ended;

    public PokemonBattle(List<BattleActor> side1, List<BattleActor> side2) {
        this.side1 = List.copyOf(side1);
        this.side2 = List.copyOf(side2);
    }

    public UUID getBattleId() {
        return battleId;
    }

    public List<BattleActor> getActors() {
        List<BattleActor> actors = new ArrayList<>(side1);
        actors.addAll(side2);
        return actors;
    }

    public List<class_3222> getPlayers() {
        List<class_3222> players = new ArrayList<>();
        for (BattleActor actor : getActors()) {
            if (actor instanceof PlayerBattleActor p) players.add(p.getEntity());
        }
        return players;
    }

    public List<Function1<PokemonBattle, Unit>> getOnEndHandlers() {
        return onEndHandlers;
    }

    public int getTurn() {
        return turn;
    }

    public boolean getEnded() {
        return ended;
    }

    // Host: the battle engine played a turn.
    public void nextTurn() {
        if (!ended) turn++;
    }

    // Host: the battle engine decided the battle. The side with players is side 1 unless only side 2 has them.
    // The losing side's Pokémon that still stand faint, then the victory event fires and the battle ends.
    public void finish(boolean playerSideWon) {
        if (ended) return;
        boolean side1IsPlayers = hasPlayer(side1) || !hasPlayer(side2);
        List<BattleActor> playerSide = side1IsPlayers ? side1 : side2;
        List<BattleActor> otherSide = side1IsPlayers ? side2 : side1;
        List<BattleActor> winners = playerSideWon ? playerSide : otherSide;
        List<BattleActor> losers = playerSideWon ? otherSide : playerSide;
        for (BattleActor loser : losers) {
            for (BattlePokemon pokemon : loser.getPokemonList()) {
                if (pokemon.getOriginalPokemon().isFainted()) continue;
                pokemon.getOriginalPokemon().setCurrentHealth(0);
                CobblemonEvents.BATTLE_FAINTED.emit(new BattleFaintedEvent(this, pokemon));
            }
        }
        CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(this, winners, losers));
        end();
    }

    // Ends the battle without a winner (also the last step of finish).
    public void end() {
        if (ended) return;
        ended = true;
        for (Function1<PokemonBattle, Unit> handler : List.copyOf(onEndHandlers)) handler.invoke(this);
        BattleRegistry.closeBattle(this);
    }

    private static boolean hasPlayer(List<BattleActor> side) {
        for (BattleActor actor : side) {
            if (actor instanceof PlayerBattleActor) return true;
        }
        return false;
    }
}
