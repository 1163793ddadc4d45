/*
 * Turns a stored party backup of up to six slots into Cobblemon Pokemon in two steps: parse turns
 * strings into NBT compounds, and decode checks and loads them. Both pad their result to exactly
 * six entries, with null marking an empty slot. decode rejects the whole snapshot if any slot
 * lacks an identity or species, loads under a different identity, or repeats one, so a caller gets
 * either a full six-slot list or an exception. sameData compares stored compounds.
 */
package com.example.cobblechallenge.logic;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_5455;

/** Side-effect-free parsing and decoding of a six-slot Cobblemon party snapshot. */
public final class PartySnapshot {
    private PartySnapshot() {}

    /**
     * A null list or more than six values is rejected; a null string stays an empty slot, and any
     * parse error from method_10718 propagates. Two values give [a, b, null, null, null, null].
     */
    public static List<class_2487> parse(List<String> values) throws Exception {
        if (values == null || values.size() > 6) {
            throw new IllegalArgumentException("Invalid party backup size");
        }
        List<class_2487> result = new ArrayList<>();
        for (String value : values) {
            result.add(value == null ? null : class_2522.method_10718(value));
        }
        while (result.size() < 6) {
            result.add(null);
        }
        return result;
    }

    /**
     * Null slots keep their place and may repeat; only filled slots are checked for identity.
     */
    public static List<Pokemon> decode(List<class_2487> snapshot, class_5455 registries) {
        if (snapshot == null || snapshot.size() > 6) {
            throw new IllegalArgumentException("Invalid party snapshot");
        }
        List<Pokemon> result = new ArrayList<>();
        Set<UUID> identities = new HashSet<>();
        for (class_2487 nbt : snapshot) {
            if (nbt == null) {
                result.add(null);
                continue;
            }
            // A party slot cannot be restored without a stored identity and species.
            if (!nbt.method_25928("UUID") || !nbt.method_10545("Species")) {
                throw new IllegalArgumentException("Backup lacks Pokemon identity/species");
            }
            Pokemon pokemon = new Pokemon();
            pokemon.loadFromNBT(registries, nbt.method_10553());
            // A slot that loads under a UUID other than the stored one fails the whole decode.
            if (!pokemon.getUuid().equals(nbt.method_25926("UUID"))) {
                throw new IllegalArgumentException("Pokemon identity changed during backup decoding");
            }
            // Set.add returns false on a repeat, so two slots with the same UUID abort the decode.
            if (!identities.add(pokemon.getUuid())) {
                throw new IllegalArgumentException("Duplicate Pokemon identity in backup");
            }
            result.add(pokemon);
        }
        while (result.size() < 6) {
            result.add(null);
        }
        return result;
    }

    /**
     * Two null slots count as equal.
     */
    public static boolean sameData(class_2487 expected, class_2487 actual) {
        // Exact NBT equality; tags of different numeric types are not equal.
        return Objects.equals(expected, actual);
    }
}
