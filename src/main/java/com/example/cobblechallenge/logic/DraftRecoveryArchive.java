/*
 * Stores one JSON archive per player under the config directory, holding a draft session's
 * original party entries and its temporary Pokemon ids. load returns null when no file exists,
 * otherwise validates ownership and content and turns any parse failure into an IOException
 * without changing the file. save delegates to AtomicFileHelper.writeJson and returns its result.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.util.AtomicFileHelper;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2487;

public final class DraftRecoveryArchive {
    public record Entry(UUID player, UUID session, List<String> originals, Set<UUID> temporaryIds) {}
    private static final Gson GSON = new Gson();
    private DraftRecoveryArchive() {}
    /**
     * The file name is the player's UUID, so each player has at most one archive.
     */
    private static File file(UUID player) { return FabricLoader.getInstance().getConfigDir().resolve("cobble_challenge/recovery/draft/" + player + ".json").toFile(); }
    public static Entry load(UUID player) throws IOException {
        File file = file(player); if (!file.exists()) return null;
        // A Gson RuntimeException is wrapped as IOException. IOExceptions thrown by validate pass
        // through unwrapped.
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) { Entry entry = GSON.fromJson(reader, Entry.class); validate(entry, player); return entry; }
        catch (RuntimeException error) { throw new IOException("Unreadable Draft archive; kept untouched", error); }
    }
    public static void validate(Entry entry, UUID player) throws IOException {
        // The archive must belong to the requesting player, name a session and hold at most 6
        // originals.
        if (entry == null || !player.equals(entry.player()) || entry.session() == null || entry.originals() == null || entry.originals().size() > 6 || entry.temporaryIds() == null) throw new IOException("Invalid or wrongly owned Draft recovery archive");
        // Null parsed entries are skipped. Every other entry needs a UUID and a Species entry, and
        // its UUID must be unique within the archive. Any parse error becomes an IOException.
        try { Set<UUID> originals = new HashSet<>(); for (class_2487 pokemon : PartySnapshot.parse(entry.originals())) { if (pokemon != null && (!pokemon.method_25928("UUID") || !pokemon.method_10545("Species") || !originals.add(pokemon.method_25926("UUID")))) throw new IllegalArgumentException("Missing or duplicated original Pokemon identity"); } }
        catch (Exception error) { throw new IOException("Unreadable original Pokemon in Draft archive; kept untouched", error); }
        if (entry.temporaryIds().stream().anyMatch(Objects::isNull)) throw new IOException("Invalid temporary Pokemon identity in Draft archive");
    }
    public static boolean save(Entry entry) { return AtomicFileHelper.writeJson(file(entry.player()), GSON, entry, "Draft recovery archive"); }
}
