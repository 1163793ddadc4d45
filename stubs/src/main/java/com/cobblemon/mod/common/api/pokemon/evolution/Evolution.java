// Stand-in for Cobblemon's Evolution (the real one comes from the Cobblemon mod): requirements and the resulting properties.
package com.cobblemon.mod.common.api.pokemon.evolution;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.requirement.Requirement;
import java.util.Set;

public interface Evolution {
    Set<Requirement> getRequirements();

    PokemonProperties getResult();
}
