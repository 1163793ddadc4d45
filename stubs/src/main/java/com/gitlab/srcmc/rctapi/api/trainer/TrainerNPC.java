// Stand-in for the trainer API's NPC trainer (the real one comes from the RCT API mod): a named team with gimmicks, bag, AI and entity.
package com.gitlab.srcmc.rctapi.api.trainer;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;
import com.gitlab.srcmc.rctapi.api.models.Gimmicks;
import com.gitlab.srcmc.rctapi.api.util.Text;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_1309;

public class TrainerNPC extends Trainer {
    // Gimmicks per team member.
    public static class GimmicksMap {
        private final Map<Pokemon, Gimmicks> gimmicks = new IdentityHashMap<>();

        public GimmicksMap() {}

        public Gimmicks of(Pokemon pokemon) {
            return gimmicks.getOrDefault(pokemon, new Gimmicks(null, false, false));
        }

        public GimmicksMap to(Pokemon pokemon, Gimmicks value) {
            gimmicks.put(pokemon, value);
            return this;
        }
    }

    private final List<Pokemon> team;
    private final GimmicksMap gimmicks;
    private final TrainerBag bag;
    private final RCTBattleAI ai;
    private final class_1309 entity;

    public TrainerNPC(Text name, Pokemon[] team, GimmicksMap gimmicks, TrainerBag bag, RCTBattleAI ai, class_1309 entity) {
        super(name);
        this.team = List.of(team);
        this.gimmicks = gimmicks;
        this.bag = bag;
        this.ai = ai;
        this.entity = entity;
    }

    public List<Pokemon> getTeam() {
        return team;
    }
}
