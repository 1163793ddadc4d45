// Stand-in for Cobblemon's PCStore (the real one comes from the Cobblemon mod): a player's boxed Pokémon by UUID.
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PCStore {
    private final UUID playerId;
    private final Map<UUID, Pokemon> pokemon = new LinkedHashMap<>();

    public PCStore(UUID playerId) {
        this.playerId = playerId;
    }

    public Pokemon get(UUID id) {
        return pokemon.get(id);
    }

    public boolean add(Pokemon p) {
        p.setOwner(playerId);
        return pokemon.putIfAbsent(p.getUuid(), p) == null;
    }

    public boolean remove(Pokemon p) {
        return pokemon.remove(p.getUuid(), p);
    }

    public List<Pokemon> getAll() {
        return List.copyOf(pokemon.values());
    }
}
