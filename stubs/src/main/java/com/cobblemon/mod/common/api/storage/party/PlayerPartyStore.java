// Stand-in for Cobblemon's PlayerPartyStore (the real one comes from the Cobblemon mod): a player's six party slots.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class PlayerPartyStore implements Iterable<Pokemon> {
    public static final int SLOTS = 6;
    private final UUID playerId;
    private final Pokemon[] slots = new Pokemon[SLOTS];

    public PlayerPartyStore(UUID playerId) {
        this.playerId = playerId;
    }

    public int size() {
        return SLOTS;
    }

    public Pokemon get(int slot) {
        return slots[slot];
    }

    // Puts the Pokémon in the slot (moving it if it sat in another slot); null empties the slot.
    public void set(int slot, Pokemon pokemon) {
        if (pokemon != null) {
            for (int i = 0; i < SLOTS; i++) {
                if (slots[i] == pokemon) slots[i] = null;
            }
            pokemon.setOwner(playerId);
        }
        slots[slot] = pokemon;
    }

    // Into the first empty slot; false when the party is full.
    public boolean add(Pokemon pokemon) {
        for (int i = 0; i < SLOTS; i++) {
            if (slots[i] == null) {
                set(i, pokemon);
                return true;
            }
        }
        return false;
    }

    public void clearParty() {
        for (int i = 0; i < SLOTS; i++) slots[i] = null;
    }

    @Override
    public Iterator<Pokemon> iterator() {
        List<Pokemon> present = new ArrayList<>();
        for (Pokemon pokemon : slots) {
            if (pokemon != null) present.add(pokemon);
        }
        return present.iterator();
    }
}
