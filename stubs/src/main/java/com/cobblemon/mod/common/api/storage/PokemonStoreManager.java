// Stand-in for Cobblemon's storage manager (the real one comes from the Cobblemon mod): a party and a PC per player, kept under world/.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_3222;

public final class PokemonStoreManager {
    // One file a player in the world's folder (the game directory is the working directory), read when first asked for.
    private static final Path FOLDER = Path.of("world", "pokemon");
    private final Map<UUID, PlayerPartyStore> parties = new HashMap<>();
    private final Map<UUID, PCStore> pcs = new HashMap<>();

    public PlayerPartyStore getParty(class_3222 player) {
        return getParty(player.method_5667());
    }

    public PlayerPartyStore getParty(UUID playerId) {
        if (!parties.containsKey(playerId)) load(playerId);
        return parties.get(playerId);
    }

    public PCStore getPC(class_3222 player) {
        if (!pcs.containsKey(player.method_5667())) load(player.method_5667());
        return pcs.get(player.method_5667());
    }

    private void load(UUID playerId) {
        PlayerPartyStore party = new PlayerPartyStore(playerId);
        PCStore pc = new PCStore(playerId);
        // This stub keeps a player's party and PC together in one SNBT text file; Cobblemon keeps
        // the party and the PC as separate stores.
        Path file = FOLDER.resolve(playerId + ".snbt");
        try {
            if (Files.exists(file)) {
                class_2487 nbt = class_2522.method_10718(Files.readString(file, StandardCharsets.UTF_8));
                class_2487 slots = nbt.method_10562("Party");
                for (int i = 0; i < party.size(); i++)
                    if (slots.method_10545(String.valueOf(i))) party.set(i, new Pokemon().loadFromNBT(null, slots.method_10562(String.valueOf(i))));
                class_2487 boxed = nbt.method_10562("PC");
                // The PC is read back as one flat list, stopping at the first missing index,
                // unlike Cobblemon's PC, which is split into boxes with fixed slot positions.
                for (int i = 0; boxed.method_10545(String.valueOf(i)); i++) pc.add(new Pokemon().loadFromNBT(null, boxed.method_10562(String.valueOf(i))));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (CommandSyntaxException e) {
            throw new IllegalStateException("Unreadable Pokémon file " + file, e);
        }
        parties.put(playerId, party);
        pcs.put(playerId, pc);
    }

    /** Writes every party and PC read or changed in this run (the server saves them with the world). */
    public void save() throws IOException {
        Files.createDirectories(FOLDER);
        for (UUID playerId : parties.keySet()) {
            PlayerPartyStore party = parties.get(playerId);
            class_2487 slots = new class_2487();
            for (int i = 0; i < party.size(); i++)
                if (party.get(i) != null) slots.method_10566(String.valueOf(i), party.get(i).saveToNBT(null, new class_2487()));
            class_2487 boxed = new class_2487();
            List<Pokemon> all = pcs.get(playerId).getAll();
            for (int i = 0; i < all.size(); i++) boxed.method_10566(String.valueOf(i), all.get(i).saveToNBT(null, new class_2487()));
            class_2487 nbt = new class_2487();
            nbt.method_10566("Party", slots);
            nbt.method_10566("PC", boxed);
            Files.writeString(FOLDER.resolve(playerId + ".snbt"), nbt.toString(), StandardCharsets.UTF_8);
        }
    }
}
