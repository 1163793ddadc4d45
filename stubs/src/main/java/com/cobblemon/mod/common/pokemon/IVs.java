// Stand-in for Cobblemon's IVs (the real one comes from the Cobblemon mod): individual values 0..31 per stat.
package com.cobblemon.mod.common.pokemon;

public final class IVs extends PokemonStats {
    public static final int MAX_VALUE = 31;

    public IVs() {
        super(MAX_VALUE);
    }
}
