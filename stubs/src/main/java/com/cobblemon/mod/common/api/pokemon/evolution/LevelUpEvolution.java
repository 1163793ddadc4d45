// Stand-in for Cobblemon's level-up evolution (the real one comes from the Cobblemon mod): into a species at a level.
package com.cobblemon.mod.common.api.pokemon.evolution;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.requirement.Requirement;
import com.cobblemon.mod.common.pokemon.requirements.LevelRequirement;
import java.util.Set;

public final class LevelUpEvolution implements Evolution {
    private final String resultSpecies;
    private final Set<Requirement> requirements;

    public LevelUpEvolution(String resultSpecies, int minLevel) {
        this.resultSpecies = resultSpecies;
        this.requirements = Set.of(new LevelRequirement(minLevel));
    }

    @Override
    public Set<Requirement> getRequirements() {
        return requirements;
    }

    @Override
    public PokemonProperties getResult() {
        return PokemonProperties.Companion.parse(resultSpecies);
    }
}
