// Stand-in for Cobblemon's LevelRequirement (the real one comes from the Cobblemon mod): a minimum level.
package com.cobblemon.mod.common.pokemon.requirements;

import com.cobblemon.mod.common.api.pokemon.requirement.Requirement;
import com.cobblemon.mod.common.pokemon.Pokemon;

public final class LevelRequirement implements Requirement {
    private final int minLevel;

    public LevelRequirement(int minLevel) {
        this.minLevel = minLevel;
    }

    public int getMinLevel() {
        return minLevel;
    }

    @Override
    public boolean check(Pokemon pokemon) {
        return pokemon.getLevel() >= minLevel;
    }
}
