// Stand-in for Cobblemon's EVs (the real one comes from the Cobblemon mod): effort values 0..252 per stat.
package com.cobblemon.mod.common.pokemon;

public final class EVs extends PokemonStats {
    public static final int MAX_STAT_VALUE = 252;

    public EVs() {
        super(MAX_STAT_VALUE);
    }
}
