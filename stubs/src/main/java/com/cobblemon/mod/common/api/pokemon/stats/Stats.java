// Stand-in for Cobblemon's Stats (the real one comes from the Cobblemon mod): the six permanent stats.
package com.cobblemon.mod.common.api.pokemon.stats;

import java.util.Locale;

public enum Stats implements Stat {
    HP, ATTACK, DEFENCE, SPECIAL_ATTACK, SPECIAL_DEFENCE, SPEED;

    @Override
    public String getIdentifier() {
        return name().toLowerCase(Locale.ROOT);
    }
}
