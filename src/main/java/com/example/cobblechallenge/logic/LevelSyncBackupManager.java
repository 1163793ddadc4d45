/*
 * Stores each player's original Pokemon levels before a level sync so they can be restored later,
 * for example after a crash, as the recovery message says. recordSync writes the backup at once
 * and refuses to overwrite a pending one. restoreIfPending sets the recorded levels on the party;
 * once every one is restored, removeSync archives the entry to a per-player file and then deletes
 * it from the main document. A backupsReadable flag shared by all methods turns off writes after a
 * failed load and makes hasPending report pending for everyone. Most methods are synchronized on
 * the class.
 */
package com.example.cobblechallenge.logic;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.util.AtomicFileHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class LevelSyncBackupManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File BACKUP_FILE = FabricLoader.getInstance().getConfigDir().resolve("cobble_challenge_active_level_syncs.json").toFile();
    
    // Map<PlayerUUID, Map<PokemonUUID, OriginalLevel>>
    private static Map<UUID, Map<UUID, Integer>> activeSyncs = new ConcurrentHashMap<>();
    /**
     * A failed load sets this to false; save and recordSync then refuse to write, so the
     * unreadable file is never replaced.
     */
    private static boolean backupsReadable = true;

    /**
     * A missing file leaves the current map unchanged. Otherwise the document is accepted only as
     * a whole: each player may have at most 6 entries, each with a level from 1 to 100.
     */
    public static synchronized void load() {
        if (!BACKUP_FILE.exists()) return;
        try (FileReader reader = new FileReader(BACKUP_FILE)) {
            Type type = new TypeToken<Map<UUID, Map<UUID, Integer>>>(){}.getType();
            Map<UUID, Map<UUID, Integer>> loaded = GSON.fromJson(reader, type);
            // Gson returns null for an empty file; that counts as a failure, not as having no
            // backups.
            if (loaded == null) throw new IOException("Empty level recovery document");
            for (Map.Entry<UUID, Map<UUID, Integer>> entry : loaded.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null || entry.getValue().size() > 6
                        || entry.getValue().entrySet().stream().anyMatch(p -> p.getKey() == null || p.getValue() == null
                        || p.getValue() < 1 || p.getValue() > 100)) {
                    throw new IOException("Invalid level recovery entry");
                }
            }
            activeSyncs = new ConcurrentHashMap<>(loaded);
            backupsReadable = true;
        } catch (Exception e) {
            backupsReadable = false;
            CobbleChallengeMod.LOGGER.error("Failed to load level sync backups", e);
        }
    }

    public static synchronized void save() {
        if (!backupsReadable) return;
        AtomicFileHelper.writeJson(BACKUP_FILE, GSON, activeSyncs, "level sync backups");
    }

    /**
     * Throws when the file is unreadable or this player already has a backup, so an unfinished
     * restore is never replaced; a null or empty map does nothing. The levels are copied into a
     * new HashMap before they are stored.
     */
    public static synchronized void recordSync(UUID playerUuid, Map<UUID, Integer> originalLevels) {
        if (!backupsReadable) throw new IllegalStateException("Unreadable level recovery file; refusing overwrite");
        if (originalLevels == null || originalLevels.isEmpty()) return;
        
        if (activeSyncs.containsKey(playerUuid)) {
            throw new IllegalStateException("Previous level recovery is still pending; refusing to overwrite its backup");
        }

        activeSyncs.put(playerUuid, new HashMap<>(originalLevels));
        // Written synchronously. A failure drops the entry again and throws so the caller knows the
        // original levels are not on disk.
        if (!AtomicFileHelper.writeJson(BACKUP_FILE, GSON, activeSyncs, "level sync backups")) {
            activeSyncs.remove(playerUuid);
            throw new IllegalStateException("Could not persist original Pokemon levels");
        }
    }

    /**
     * The backup is archived first to cobble_challenge/recovery/levels/<uuid>.json, and a failed
     * archive write changes nothing. If the main file then cannot be rewritten, the entry is put
     * back so memory matches what is on disk.
     */
    public static synchronized void removeSync(UUID playerUuid) {
        if (activeSyncs.containsKey(playerUuid)) {
            Map<UUID, Integer> backup = activeSyncs.get(playerUuid);
            File archive = FabricLoader.getInstance().getConfigDir()
                    .resolve("cobble_challenge/recovery/levels/" + playerUuid + ".json").toFile();
            if (!AtomicFileHelper.writeJson(archive, GSON, backup, "level recovery archive")) return;
            activeSyncs.remove(playerUuid);
            if (!AtomicFileHelper.writeJson(BACKUP_FILE, GSON, activeSyncs, "level sync backups")) {
                activeSyncs.put(playerUuid, backup);
            }
        }
    }

    /**
     * While the backup document is unreadable, fail closed for every player.
     */
    public static boolean hasPending(UUID playerUuid) {
        return !backupsReadable || activeSyncs.containsKey(playerUuid);
    }

    public static synchronized void restoreIfPending(class_3222 player) {
        if (player == null) return;
        UUID playerUuid = player.method_5667();
        // Does nothing unless this player has a recorded backup.
        if (!activeSyncs.containsKey(playerUuid)) return;
        
        Map<UUID, Integer> originalLevels = activeSyncs.get(playerUuid);
        if (originalLevels == null || originalLevels.isEmpty()) return;

        try {
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            int restoredCount = 0;
            for (int i = 0; i < party.size(); i++) {
                Pokemon pokemon = party.get(i);
                if (pokemon == null) continue;
                
                // Only Pokemon whose UUIDs are in the backup are changed; the rest of the party
                // keeps its levels.
                if (originalLevels.containsKey(pokemon.getUuid())) {
                    int origLevel = originalLevels.get(pokemon.getUuid());
                    pokemon.setLevel(origLevel);
                    // Reading the level back confirms that setLevel took effect. A mismatch jumps
                    // to the catch and leaves the backup in place for a later attempt, while
                    // Pokemon already set keep their restored level.
                    if (pokemon.getLevel() != origLevel) {
                        throw new IllegalStateException("Level restore rejected for " + pokemon.getUuid());
                    }
                    restoredCount++;
                    CobbleChallengeMod.LOGGER.info("Level Sync Recovery: Restored {} -> Lv {}", pokemon.getSpecies().getName(), origLevel);
                }
            }
            // The message is sent when at least one level was restored, even if others were not.
            if (restoredCount > 0) {
                player.method_7353(class_2561.method_43470("§d§l[Crash Recovery] §dYour Pokémon levels have been restored from your previous session!").method_27692(class_124.field_1076), false);
            }
            // The entry is removed only when every recorded Pokemon was found and restored; with 3
            // of 4 restored, the backup stays and a later call sets the same 3 again.
            if (restoredCount == originalLevels.size()) {
                removeSync(playerUuid);
            }
        } catch (Exception e) {
            // Failures are only logged: the player gets no message and the backup stays.
            CobbleChallengeMod.LOGGER.error("Failed to restore levels during crash recovery for " + player.method_5477().getString(), e);
        }
    }
}
