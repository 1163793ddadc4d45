// Stand-in for Cobblemon's evolution Requirement (the real one comes from the Cobblemon mod): a condition on a Pokémon.
package com.cobblemon.mod.common.api.pokemon.requirement;

import com.cobblemon.mod.common.pokemon.Pokemon;

public interface Requirement {
    boolean check(Pokemon pokemon);
}
