// Stand-in for Cobblemon's CobblemonEvents (the real one comes from the Cobblemon mod): the event observables the mod subscribes to.
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleStartedPostEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.pokemon.evolution.EvolutionCompleteEvent;
import com.cobblemon.mod.common.api.reactive.EventObservable;

public final class CobblemonEvents {
    public static final EventObservable<BattleFaintedEvent> BATTLE_FAINTED = new EventObservable<>();
    public static final EventObservable<BattleStartedPostEvent> BATTLE_STARTED_POST = new EventObservable<>();
    public static final EventObservable<BattleVictoryEvent> BATTLE_VICTORY = new EventObservable<>();
    public static final EventObservable<EvolutionCompleteEvent> EVOLUTION_COMPLETE = new EventObservable<>();

    static {
        // Cobblemon is initialised before any mod subscribes: its items and entity types get registered.
        Cobblemon.INSTANCE.getStorage();
    }

    private CobblemonEvents() {}
}
