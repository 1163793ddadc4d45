// Stand-in for the trainer API's battle manager (the real one comes from the RCT API mod): starts stand-in Cobblemon battles between trainers.
package com.gitlab.srcmc.rctapi.api.battle;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.TrainerBattleActor;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.trainer.Trainer;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerPlayer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class BattleManager {
    // The battle each NPC trainer is in.
    private final Map<Trainer, UUID> npcBattles = new IdentityHashMap<>();

    public BattleRules getDefaultRules() {
        return new BattleRules.Builder().build();
    }

    public boolean startSingle(Trainer a, Trainer b) {
        return startSingle(a, b, getDefaultRules());
    }

    public boolean startSingle(Trainer a, Trainer b, BattleRules rules) {
        return startBattle(List.of(a), List.of(b), BattleFormat.GEN_9_SINGLES, rules) != null;
    }

    public boolean startDouble(Trainer a, Trainer b) {
        return startBattle(List.of(a), List.of(b), BattleFormat.GEN_9_DOUBLES, getDefaultRules()) != null;
    }

    // Null when a side is empty, a trainer is in a battle already or twice in this one, or has no Pokémon able to fight.
    public UUID startBattle(List<Trainer> side1, List<Trainer> side2, BattleFormat format, BattleRules rules) {
        if (side1.isEmpty() || side2.isEmpty()) return null;
        npcBattles.values().removeIf(id -> BattleRegistry.getBattle(id) == null);
        Set<Object> seen = new HashSet<>();
        List<BattleActor> actors1 = new ArrayList<>();
        List<BattleActor> actors2 = new ArrayList<>();
        for (List<Trainer> side : List.of(side1, side2)) {
            for (Trainer trainer : side) {
                BattleActor actor = actorOf(trainer, seen);
                if (actor == null) return null;
                (side == side1 ? actors1 : actors2).add(actor);
            }
        }
        // The format and rules arguments are not passed on here, so startDouble and startSingle
        // start the same kind of battle in this stub and no item-use limit applies. The RCT API
        // battle manager instead starts the battle in the requested format under the given rules.
        PokemonBattle battle = BattleRegistry.startBattle(actors1, actors2);
        for (Trainer trainer : side1) if (trainer instanceof TrainerNPC) npcBattles.put(trainer, battle.getBattleId());
        for (Trainer trainer : side2) if (trainer instanceof TrainerNPC) npcBattles.put(trainer, battle.getBattleId());
        return battle.getBattleId();
    }

    private BattleActor actorOf(Trainer trainer, Set<Object> seen) {
        if (trainer instanceof TrainerPlayer p) {
            if (!seen.add(p.getPlayer().method_5667()) || BattleRegistry.getBattleByParticipatingPlayer(p.getPlayer()) != null) return null;
            List<Pokemon> team = able(Cobblemon.INSTANCE.getStorage().getParty(p.getPlayer()));
            return team.isEmpty() ? null : new PlayerBattleActor(p.getPlayer(), team);
        }
        if (trainer instanceof TrainerNPC npc) {
            UUID current = npcBattles.get(npc);
            if (!seen.add(npc) || current != null && BattleRegistry.getBattle(current) != null) return null;
            List<Pokemon> team = able(npc.getTeam());
            return team.isEmpty() ? null : new TrainerBattleActor(npc.getName().getString(), team);
        }
        return null;
    }

    private static List<Pokemon> able(Iterable<Pokemon> pokemon) {
        List<Pokemon> team = new ArrayList<>();
        for (Pokemon p : pokemon) if (!p.isFainted()) team.add(p);
        return team;
    }
}
