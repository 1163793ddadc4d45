// Stand-in for the Cobblemon mod object (the real one comes from the Cobblemon mod): its storage; creating it registers Cobblemon's items and NPC type.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.PokemonStoreManager;

public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();
    private final PokemonStoreManager storage = new PokemonStoreManager();

    private Cobblemon() {
        CobblemonItems.register();
        CobblemonEntities.register();
    }

    public PokemonStoreManager getStorage() {
        return storage;
    }
}
