// Stand-in for Cobblemon's Stat (the real one comes from the Cobblemon mod): a stat key.
package com.cobblemon.mod.common.api.pokemon.stats;

public interface Stat {
    String getIdentifier();
}
