/*
 * Runs a six-round Pokémon draft for each player. It backs up the current six-slot party in memory
 * and in a JSON file, offers up to three generated Pokémon per round and collects picks. After the
 * sixth pick it swaps the drafted team into the party for a battle and later puts the originals
 * back. Per-player progress lives in static maps keyed by player UUID, while DraftSelectionJournal
 * records the phase (SELECTING, PAUSED, BATTLE, CLOSED), picks, offers and reroll count so a
 * session survives a restart. startDraft arms the backup and calls sendDraftOptions, and
 * handlePick and handleReroll advance or replace the offer. restoreParty, checkCrashRecovery and
 * releaseSelectionForOtherMode either put the original party back or pause the draft.
 */
package com.example.cobblechallenge.logic;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.network.StartDraftPayload;
import com.example.cobblechallenge.network.SyncPointsPayload;
import com.example.cobblechallenge.util.AtomicFileHelper;
import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.example.cobblechallenge.util.PointManager;
import com.example.cobblechallenge.util.TeamGenerator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;

/**
 * All state is static, so one set of maps serves every player on the server, each entry keyed by
 * the player's UUID.
 */
public class DraftHandler {
    /**
     * Pretty printing only affects the layout of the backup file that load reads and
     * saveDiskBackup writes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The file maps each player UUID to a list of party-slot strings, with null for an empty slot,
     * under the Fabric config directory.
     */
    private static final File BACKUP_FILE = FabricLoader.getInstance().getConfigDir().resolve("cobble_challenge_draft_backups.json").toFile();

    /**
     * String form of each player's original party, the copy that reaches disk; load replaces the
     * whole map, and callers that fail to save put the previous entry back.
     */
    private static Map<UUID, List<String>> persistentParties = new ConcurrentHashMap<>();
    /**
     * Starts true; load sets it false on any read or parse failure and true only after a full
     * successful load.
     */
    private static boolean backupsReadable = true;

    /**
     * A missing file leaves both the map and the flag unchanged. Every entry is parsed before
     * anything is accepted, so one bad entry rejects the whole file, and the previous in-memory
     * map stays in use.
     */
    public static synchronized void load() {
        if (!BACKUP_FILE.exists()) return;
        try (FileReader reader = new FileReader(BACKUP_FILE)) {
            java.lang.reflect.Type type = new TypeToken<Map<UUID, List<String>>>(){}.getType();
            Map<UUID, List<String>> loaded = GSON.fromJson(reader, type);
            // Gson yields null for an empty document; this is treated as unreadable rather than as
            // an empty map.
            if (loaded == null) throw new IOException("Empty Draft backup document");
            for (var entry : loaded.entrySet()) {
                if (entry.getKey() == null) throw new IOException("Missing backup owner");
                // The parse result is discarded; the call only proves each stored party can be
                // read back, throwing otherwise.
                PartySnapshot.parse(entry.getValue());
            }
            // ConcurrentHashMap rejects null values, so a null party list fails here at the latest
            // and lands in the catch below.
            persistentParties = new ConcurrentHashMap<>(loaded);
            backupsReadable = true;
        } catch (Exception e) {
            backupsReadable = false;
            CobbleChallengeMod.LOGGER.error("Failed to load draft backups; writes and new Drafts disabled", e);
        }
    }

    /**
     * Refuses to write once loading has failed, so a file that could not be read is not
     * overwritten with a partial map. Callers treat false as failure and undo their change to
     * persistentParties.
     */
    public static synchronized boolean saveDiskBackup() {
        if (!backupsReadable) return false;
        return AtomicFileHelper.writeJson(BACKUP_FILE, GSON, persistentParties, "draft backups");
    }

    /**
     * Parsed class_2487 snapshots of the original party, kept only in memory; an entry here counts
     * as a pending draft for this process.
     */
    private static final Map<UUID, List<net.minecraft.class_2487>> savedParties = new HashMap<>();
    /**
     * Pokémon picked so far, in pick order; these are not placed in the real party until the sixth
     * pick.
     */
    private static final Map<UUID, List<Pokemon>> draftingTeams = new HashMap<>();
    /**
     * Current round, 1 to 6; handlePick removes it after the sixth pick, so its presence means the
     * player is still choosing.
     */
    private static final Map<UUID, Integer> draftRounds = new HashMap<>();
    /**
     * The entity the draft was started from; picks and rerolls check the player's distance to it,
     * and it is handed to BattleHandler.
     */
    private static final Map<UUID, net.minecraft.class_1297> draftingNpcs = new HashMap<>();
    /**
     * The Pokémon behind the current offer, same order as the payload's options; removed as soon
     * as one is picked.
     */
    private static final Map<UUID, List<Pokemon>> draftOptionsCache = new HashMap<>();
    /**
     * Last payload sent to the client; its selectionId is what incoming picks and rerolls must
     * match.
     */
    private static final Map<UUID, StartDraftPayload> draftViews = new HashMap<>();
    /**
     * System.nanoTime of the last accepted reroll request, used for a one-second throttle.
     */
    private static final Map<UUID, Long> rerollAttempts = new HashMap<>();
    /**
     * The last Selection written to the journal; supplies the reroll count for pricing and the
     * session id that links reroll receipts.
     */
    private static final Map<UUID, DraftSelectionJournal.Selection> selections = new HashMap<>();

    /** True while an original-party backup exists for the player, or while backups are unreadable. */
    public static boolean hasPendingDraft(UUID uuid) {
        // Since unreadable backups count as pending for everyone, releaseSelectionForOtherMode
        // returns false for every player until a load succeeds.
        return !backupsReadable || persistentParties.containsKey(uuid) || savedParties.containsKey(uuid);
    }

    /**
     * Tries, in order: warn when backups are unreadable, finish pausing a PAUSED journal, reload a
     * SELECTING journal into memory, then restore the original party from the live backup or from
     * the recovery archive. Every exception is only logged, leaving party, backup and journal as
     * they stand.
     */
    public static void checkCrashRecovery(net.minecraft.class_3222 player) {
        if (player == null) return;
        UUID uuid = player.method_5667();
        if (!backupsReadable) {
            player.method_7353(class_2561.method_30163("\u00a7cDraft backup file is unreadable. Contact an administrator; it has not been overwritten."), false);
            return;
        }
        try {
            DraftSelectionJournal.Journal pendingJournal = DraftSelectionJournal.load(uuid);
            // During PAUSED the player's own party is in place, so the only work is to make sure
            // no live backup remains; nothing is restored.
            if (pendingJournal != null && DraftSelectionJournal.resolve(pendingJournal, PointManager.draftReceipt(uuid)).phase().equals("PAUSED")) { releaseSelectionForOtherMode(player); return; }
            // A SELECTING journal is rebuilt into memory without touching the party, and recovery
            // stops there.
            if (resumeSelection(player)) return;
            List<net.minecraft.class_2487> backup;
            if (persistentParties.containsKey(uuid)) {
                backup = PartySnapshot.parse(persistentParties.get(uuid));
            } else {
                // Without a live backup, the archive written by handlePick or restoreSnapshot is
                // the fallback.
                DraftRecoveryArchive.Entry archive = DraftRecoveryArchive.load(uuid);
                if (archive == null) return;
                var party = Cobblemon.INSTANCE.getStorage().getParty(player);
                // The archive is used only while the party still holds at least one drafted
                // Pokémon; a party already back to its originals is left alone.
                boolean temporaryParty = false; for (Pokemon p : party) if (archive.temporaryIds().contains(p.getUuid())) temporaryParty = true;
                if (!temporaryParty) return;
                backup = PartySnapshot.parse(archive.originals());
                // Re-arms the archived originals as the active backup, in memory and on disk,
                // before the party is touched, so a failure during the swap still leaves a file
                // copy.
                persistentParties.put(uuid, archive.originals()); savedParties.put(uuid, backup);
                if (!saveDiskBackup()) throw new IOException("Could not re-arm Draft recovery");
            }
            restoreSnapshot(player, backup);
            // If the journal cannot be closed or the backup cannot be retired, the throw is only
            // logged; the backup stays, so a later call can retry.
            if (!cleanupDraftState(uuid)) throw new IOException("Restored team but could not retire its active backup");
            player.method_7353(class_2561.method_43470("\u00a7d\u00a7l[Crash Recovery] \u00a7dYour original team before Draft has been restored!")
                            .method_27692(class_124.field_1076),
                    false);
            CobbleChallengeMod.LOGGER.info("Draft Party Recovery: Restored team for player {}", player.method_5477().getString());
        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.error("Failed to restore draft team during crash recovery for " + player.method_5477().getString(), e);
        }
    }

    /**
     * Refuses when backups are unreadable or another challenge or Spire run is active. A PAUSED
     * journal is resumed against the player's current party, and an in-process pending draft is
     * resumed or recovered. Otherwise a fresh draft is started at round 1.
     */
    public static void startDraft(net.minecraft.class_3222 player, net.minecraft.class_1297 npc) {
        UUID uuid = player.method_5667();
        if (!backupsReadable) { player.method_7353(class_2561.method_30163("\u00a7cDraft backups need administrator recovery before another Draft can start."), false); return; }
        if (BattleHandler.hasActiveChallenge(player) || SpireHandler.hasActiveRun(uuid)) { player.method_7353(class_2561.method_30163("\u00a7cFinish your current challenge before starting another draft."), false); return; }

        try {
            DraftSelectionJournal.Journal journal = DraftSelectionJournal.load(uuid);
            DraftSelectionJournal.Selection paused = journal == null ? null : DraftSelectionJournal.resolve(journal, PointManager.draftReceipt(uuid));
            if (paused != null && paused.phase().equals("PAUSED")) {
                // Clears any live backup left from the pause; if that cannot be done safely, the
                // resume is abandoned.
                if (!releaseSelectionForOtherMode(player)) return;
                var pausedParty = Cobblemon.INSTANCE.getStorage().getParty(player); List<String> originals = new ArrayList<>();
                // The current party becomes the new original, since the player may have changed it
                // while paused; six entries, null for empty slots.
                for (int i = 0; i < 6; i++) { Pokemon p = pausedParty.get(i); originals.add(p == null ? null : p.saveToNBT(player.method_56673(), new net.minecraft.class_2487()).toString()); }
                // Round-trip decode proves the new strings can be restored before anything is
                // committed; the result is discarded.
                PartySnapshot.decode(PartySnapshot.parse(originals), player.method_56673());
                DraftSelectionJournal.Selection resumed = DraftSelectionJournal.resume(paused, originals);
                // Order matters: the journal is first re-bound to the new party while still
                // paused, then the backup is written, then the phase flips to SELECTING. A crash
                // between steps in this path leaves a PAUSED journal, never a SELECTING one
                // without a matching backup.
                if (!DraftSelectionJournal.save(new DraftSelectionJournal.Journal(DraftSelectionJournal.pause(resumed), null))) throw new IOException("Could not save paused Draft party binding");
                persistentParties.put(uuid, originals); if (!saveDiskBackup()) { persistentParties.remove(uuid); throw new IOException("Could not protect your current team"); }
                if (!DraftSelectionJournal.save(new DraftSelectionJournal.Journal(resumed, null))) throw new IOException("Could not resume Draft; original team is untouched");
                // resumeSelection rebuilds the in-memory maps from the journal; the NPC is
                // recorded afterwards because resumeSelection does not set it, and picks are
                // refused without it.
                resumeSelection(player); draftingNpcs.put(uuid, npc); resendDraftView(player); return;
            }
        } catch (Exception e) { CobbleChallengeMod.LOGGER.error("Cannot resume paused Draft for " + uuid, e); player.method_7353(class_2561.method_43470("\u00a7cCannot resume Draft safely. Your current team and saved selection are preserved."), false); return; }
        if (hasPendingDraft(uuid)) {
            StartDraftPayload view = draftViews.get(uuid);
            List<Pokemon> team = draftingTeams.get(uuid);
            List<Pokemon> options = draftOptionsCache.get(uuid);
            // Missing state is passed as impossible sizes (-1 for no team, 0 for no options or
            // view) so that DraftResumeState rejects it.
            if (DraftResumeState.canResume(
                    draftRounds.get(uuid),
                    team == null ? -1 : team.size(),
                    options == null ? 0 : options.size(),
                    view == null ? 0 : view.round(),
                    view == null ? 0 : view.options().size())) {
                draftingNpcs.put(uuid, npc);
                resendDraftView(player);
                player.method_7353(class_2561.method_30163("\u00a76[Draft] \u00a7eResuming your selection at round " + view.round() + "."), false);
            } else {
                // In-memory state does not line up with the recorded round, so recovery is
                // attempted instead; the message then depends on whether a backup is still pending
                // afterwards.
                restoreParty(player);
                player.method_7353(class_2561.method_30163(hasPendingDraft(uuid) ? "\u00a7cDraft recovery failed. Your backup is preserved; contact an administrator." : "\u00a7eThe interrupted draft was recovered. Talk to The Drafter again to start a new selection."), false);
            }
            return;
        }

        try {
            // The result is discarded; only an exception from reading the archive matters here,
            // and it aborts the start through the catch below.
            DraftRecoveryArchive.load(uuid);
            DraftSelectionJournal.Journal oldJournal = DraftSelectionJournal.load(uuid);
            // A selection in progress with no party backup cannot be safely overwritten by a new
            // draft.
            if (oldJournal != null && DraftSelectionJournal.resolve(oldJournal, PointManager.draftReceipt(uuid)).phase().equals("SELECTING")) throw new IOException("An active Draft journal has no party backup; administrator recovery required");
            var party = Cobblemon.INSTANCE.getStorage().getParty(player);
            List<net.minecraft.class_2487> backup = new ArrayList<>();
            List<String> nbtStrings = new ArrayList<>();
            // Exactly six slots are captured and empty ones are stored as null, so a restore puts
            // each Pokémon back in its original slot.
            for (int i = 0; i < 6; i++) {
                Pokemon p = party.get(i);
                if (p != null) {
                    net.minecraft.class_2487 nbt = p.saveToNBT(player.method_56673(), new net.minecraft.class_2487());
                    backup.add(nbt);
                    nbtStrings.add(nbt.toString());
                } else {
                    backup.add(null);
                    nbtStrings.add(null);
                }
            }
            // Decoding the fresh snapshot proves it restores before the backup is trusted.
            PartySnapshot.decode(backup, player.method_56673());
            savedParties.put(uuid, backup);
            persistentParties.put(uuid, nbtStrings);
            // Memory is set before the disk write, and both entries are rolled back when the write
            // fails, so the in-memory backup never claims a copy that is not on disk.
            if (!saveDiskBackup()) { savedParties.remove(uuid); persistentParties.remove(uuid); player.method_7353(class_2561.method_30163("\u00a7cCould not save your original team. Draft cancelled."), false); return; }
            draftingTeams.put(uuid, new ArrayList<>());
            draftRounds.put(uuid, 1);
            draftingNpcs.put(uuid, npc);
            sendDraftOptions(player, 1);

        } catch (Exception e) {
            player.method_7353(class_2561.method_30163("\u00a7cFailed to start draft: " + e.getMessage()), false);
            // If the backup had already been recorded, restoreParty puts the party back and
            // retires it.
            restoreParty(player);
        }
    }

    /**
     * The two lists are parallel: the Pokémon at an index is the one the client shows at that
     * index.
     */
    private record GeneratedOptions(List<Pokemon> pokemon, List<StartDraftPayload.DraftOption> views) {}

    /**
     * Fills up to three slots with up to 20 attempts each. The first slot may be legendary, while
     * the others add legendary=no. A species already offered, or in excludedSpecies, is rejected,
     * and exceptions count as failed attempts. A slot that fails 20 times is skipped, so the
     * result can hold fewer than three options or none.
     */
    private static GeneratedOptions generateDraftOptions(java.util.Set<String> excludedSpecies) {
        List<StartDraftPayload.DraftOption> payloadOptions = new ArrayList<>();
        List<Pokemon> actualPokemonOptions = new ArrayList<>();
        java.util.Set<String> speciesNames = new java.util.HashSet<>();
        // Fetched once and appended to every spec parsed below.
        String showdownProps = ShowdownBridge.getShowdownProperties(100);
        for (int i = 0; i < 3; i++) {
            int retries = 0;
            boolean success = false;
            while (retries < 20 && !success) {
                retries++;
                try {
                    String legendaryFilter = (i == 0) ? "" : " legendary=no";
                    PokemonProperties props = PokemonProperties.Companion.parse("random level=100 ivs=31" + legendaryFilter + " " + showdownProps);
                    Pokemon p = props.create();
                    p = TeamGenerator.evolveToAppropriateStage(p);

                    // Lowercased with Locale.ROOT so duplicate checks do not depend on the server
                    // locale.
                    String name = p.getSpecies().getName().toLowerCase(java.util.Locale.ROOT);
                    if (!speciesNames.contains(name) && !excludedSpecies.contains(name)) {
                        List<String> moves = new ArrayList<>();
                        p.getMoveSet().forEach(m -> moves.add(m.getDisplayName().getString()));
                        // Type names get their first letter upper-cased, so "fire" becomes "Fire",
                        // and a missing secondary type is sent as "None". The six stats follow in
                        // the order HP, Attack, Defence, Special Attack, Special Defence, Speed,
                        // then the move display names.
                        payloadOptions.add(new StartDraftPayload.DraftOption(p.getSpecies().getResourceIdentifier().method_12832(), p.getSpecies().getTranslatedName().getString(), p.getPrimaryType().getName().substring(0,1).toUpperCase() + p.getPrimaryType().getName().substring(1), p.getSecondaryType() != null ? p.getSecondaryType().getName().substring(0,1).toUpperCase() + p.getSecondaryType().getName().substring(1) : "None", p.getStat(com.cobblemon.mod.common.api.pokemon.stats.Stats.HP), p.getStat(com.cobblemon.mod.common.api.pokemon.stats.Stats.ATTACK), p.getStat(com.cobblemon.mod.common.api.pokemon.stats.Stats.DEFENCE), p.getStat(com.cobblemon.mod.common.api.pokemon.stats.Stats.SPECIAL_ATTACK), p.getStat(com.cobblemon.mod.common.api.pokemon.stats.Stats.SPECIAL_DEFENCE), p.getStat(com.cobblemon.mod.common.api.pokemon.stats.Stats.SPEED), moves));
                        speciesNames.add(name);
                        actualPokemonOptions.add(p);
                        success = true;
                    }
                } catch (Exception e) {}
            }
        }
        return new GeneratedOptions(java.util.List.copyOf(actualPokemonOptions), java.util.List.copyOf(payloadOptions));
    }

    private static int currentRerollPrice(UUID uuid) {
        DraftSelectionJournal.Selection selection = selections.get(uuid);
        // With no recorded selection the count is taken as zero, which gives the first-reroll
        // price.
        return DraftRerollRules.price(CobbleChallengeConfig.priceDraftReroll, selection == null ? 0 : selection.rerolls());
    }

    private static boolean rerollEnabled(UUID uuid) {
        DraftSelectionJournal.Selection selection = selections.get(uuid);
        // Rerolls need both the config switch and a price DraftRerollRules accepts as
        // representable at the current count.
        return CobbleChallengeConfig.enableDraftRerolls
                && DraftRerollRules.priceRepresentable(CobbleChallengeConfig.priceDraftReroll, selection == null ? 0 : selection.rerolls());
    }

    /**
     * Every element must be non-null; this is used for picks and offers, which hold no empty
     * slots.
     */
    private static List<String> encodePokemon(List<Pokemon> pokemon, net.minecraft.class_3222 player) {
        List<String> result = new ArrayList<>(); for (Pokemon p : pokemon) result.add(p.saveToNBT(player.method_56673(), new net.minecraft.class_2487()).toString()); return result;
    }

    private static List<Pokemon> decodePokemon(List<String> pokemon, net.minecraft.class_3222 player) throws Exception {
        // Null slots are dropped, so the size counts Pokémon only: six entries with two nulls give
        // four.
        List<Pokemon> result = PartySnapshot.decode(PartySnapshot.parse(pokemon), player.method_56673()); result.removeIf(java.util.Objects::isNull); return result;
    }

    /**
     * Keeps the previous session id so later reroll receipts stay linked to the same draft; a new
     * random session is drawn only when no selection exists. The backup hash binds the snapshot to
     * the party backup currently held for the player.
     */
    private static DraftSelectionJournal.Selection snapshotSelection(net.minecraft.class_3222 player, String phase, int round, List<Pokemon> options, StartDraftPayload view, int rerolls) {
        UUID uuid = player.method_5667(); DraftSelectionJournal.Selection previous = selections.get(uuid);
        return new DraftSelectionJournal.Selection(uuid, previous == null ? UUID.randomUUID() : previous.session(), DraftSelectionJournal.fingerprint(persistentParties.get(uuid)), phase, round, rerolls, view.selectionId(), encodePokemon(draftingTeams.getOrDefault(uuid, List.of()), player), encodePokemon(options, player), view.options());
    }

    /**
     * The reroll count carries over unchanged. The in-memory selection is replaced only after
     * validation and a successful save, so memory never runs ahead of the journal.
     */
    private static void persistSelection(net.minecraft.class_3222 player, String phase, int round, GeneratedOptions options, StartDraftPayload view) throws IOException {
        DraftSelectionJournal.Selection previous = selections.get(player.method_5667()); DraftSelectionJournal.Selection selection = snapshotSelection(player, phase, round, options.pokemon(), view, previous == null ? 0 : previous.rerolls());
        DraftSelectionJournal.validate(selection, player.method_5667());
        if (!DraftSelectionJournal.save(new DraftSelectionJournal.Journal(selection, null))) throw new IOException("Could not save Draft selection"); selections.put(player.method_5667(), selection);
    }

    /**
     * Returns false when there is no journal or it is not SELECTING. It throws when the journal
     * disagrees with the party backup or with the points receipt. On success every map except the
     * NPC is rebuilt, and the view keeps the stored offer id so a client holding that offer still
     * matches.
     */
    private static boolean resumeSelection(net.minecraft.class_3222 player) throws Exception {
        UUID uuid = player.method_5667(); DraftSelectionJournal.Journal journal = DraftSelectionJournal.load(uuid); if (journal == null) return false;
        DraftSelectionJournal.Selection selection = DraftSelectionJournal.resolve(journal, PointManager.draftReceipt(uuid)); if (!selection.phase().equals("SELECTING")) return false;
        if (!persistentParties.containsKey(uuid) || !selection.backupHash().equals(DraftSelectionJournal.fingerprint(persistentParties.get(uuid)))) throw new IOException("Draft selection does not match its original party backup");
        com.example.cobblechallenge.util.PointData.Receipt receipt = PointManager.draftReceipt(uuid);
        // With rerolls recorded, the points receipt must carry the same session and count, showing
        // the charges and the stored offer agree.
        if (selection.rerolls() > 0 && (receipt == null || !receipt.session().equals(selection.session()) || receipt.count() != selection.rerolls())) throw new IOException("Draft reroll receipt mismatch; recovery requires administrator review");
        // The journal keeps one round, so it is passed both as the tracked round and as the view's
        // round.
        List<Pokemon> team = decodePokemon(selection.picked(), player), options = decodePokemon(selection.options(), player); if (!DraftResumeState.canResume(selection.round(), team.size(), options.size(), selection.round(), selection.views().size())) throw new IOException("Invalid persisted Draft choices");
        selections.put(uuid, selection); savedParties.put(uuid, PartySnapshot.parse(persistentParties.get(uuid))); draftingTeams.put(uuid, team); draftRounds.put(uuid, selection.round()); draftOptionsCache.put(uuid, options);
        draftViews.put(uuid, new StartDraftPayload(selection.round(), selection.views(), selection.offer(), currentRerollPrice(uuid), PointManager.getPoints(uuid), rerollEnabled(uuid)));
        player.method_7353(class_2561.method_30163("\u00a7eYour Draft selection is preserved. Talk to The Drafter to continue."), false); return true;
    }

    /**
     * Drops only in-memory state; the journal, the backup and the archive stay on disk. Returns
     * true for a SELECTING or PAUSED journal and also when the journal cannot be read, and false
     * when there is none or it is in another phase.
     */
    public static boolean suspendSelection(net.minecraft.class_3222 player) {
        UUID uuid = player.method_5667();
        try {
            DraftSelectionJournal.Journal journal = DraftSelectionJournal.load(uuid); if (journal == null) return false;
            DraftSelectionJournal.Selection selection = DraftSelectionJournal.resolve(journal, PointManager.draftReceipt(uuid));
            if (!java.util.Set.of("SELECTING", "PAUSED").contains(selection.phase())) return false;
            clearDraftMemory(uuid); return true;
        } catch (Exception e) { CobbleChallengeMod.LOGGER.error("Draft suspension journal is unreadable; keeping backup", e); return true; }
    }

    public static void pauseFromScreen(net.minecraft.class_3222 player, long offer) {
        // A pause request for an offer other than the one last sent is ignored.
        StartDraftPayload view = draftViews.get(player.method_5667()); if (view != null && view.selectionId() == offer) releaseSelectionForOtherMode(player);
    }

    /**
     * Returns true when nothing is pending and false while backups are unreadable or a challenge
     * is active. The player's own party is never touched, because picks stay in memory until the
     * sixth round. The method checks that the backup matches the journal and that no picked
     * Pokémon sits in the party. It then saves a PAUSED journal and retires the backup.
     */
    public static boolean releaseSelectionForOtherMode(net.minecraft.class_3222 player) {
        UUID uuid = player.method_5667(); if (!hasPendingDraft(uuid)) return true; if (!backupsReadable || BattleHandler.hasActiveChallenge(player)) return false;
        try {
            DraftSelectionJournal.Journal journal = DraftSelectionJournal.load(uuid); if (journal == null) throw new IOException("Missing Draft selection journal");
            DraftSelectionJournal.Selection selection = DraftSelectionJournal.resolve(journal, PointManager.draftReceipt(uuid)), paused = DraftSelectionJournal.pause(selection);
            List<String> originals = persistentParties.get(uuid); if (originals == null || !selection.backupHash().equals(DraftSelectionJournal.fingerprint(originals))) throw new IOException("Draft original-party backup mismatch");
            java.util.Set<UUID> pickedIds = new java.util.HashSet<>(); for (Pokemon p : decodePokemon(selection.picked(), player)) pickedIds.add(p.getUuid()); for (Pokemon p : Cobblemon.INSTANCE.getStorage().getParty(player)) if (pickedIds.contains(p.getUuid())) throw new IOException("Temporary Draft Pokemon unexpectedly present");
            if (!DraftSelectionJournal.save(new DraftSelectionJournal.Journal(paused, null))) throw new IOException("Could not preserve paused choices");
            // The backup entry is put back if the file write fails, so memory and disk keep
            // agreeing.
            persistentParties.remove(uuid); if (!saveDiskBackup()) { persistentParties.put(uuid, originals); throw new IOException("Could not retire paused party backup"); }
            clearDraftMemory(uuid); player.method_7353(class_2561.method_43470("\u00a7eDraft paused. Your choices and reroll price are preserved; you can play another mode."), false); return true;
        } catch (Exception e) { CobbleChallengeMod.LOGGER.error("Cannot safely pause Draft for " + uuid, e); player.method_7353(class_2561.method_43470("\u00a7cDraft cannot be paused safely. Backup preserved; finish the battle or contact an administrator."), false); return false; }
    }

    /**
     * Each new offer gets a fresh random id from the high 64 bits of a UUID, which invalidates
     * picks and rerolls aimed at the previous offer.
     */
    private static StartDraftPayload newView(net.minecraft.class_3222 player, int round, GeneratedOptions generated) { return new StartDraftPayload(round, generated.views(), UUID.randomUUID().getMostSignificantBits(), currentRerollPrice(player.method_5667()), PointManager.getPoints(player.method_5667()), rerollEnabled(player.method_5667())); }

    private static void resendDraftView(net.minecraft.class_3222 player) {
        StartDraftPayload old = draftViews.get(player.method_5667()); if (old == null) return;
        // Round, options and offer id are reused while price, points and the enabled flag are
        // recomputed, so the client sees current values.
        StartDraftPayload updated = new StartDraftPayload(old.round(), old.options(), old.selectionId(), currentRerollPrice(player.method_5667()), PointManager.getPoints(player.method_5667()), rerollEnabled(player.method_5667()));
        draftViews.put(player.method_5667(), updated); ServerPlayNetworking.send(player, updated);
    }

    private static void sendDraftOptions(net.minecraft.class_3222 player, int round) throws IOException {
        GeneratedOptions generated = generateDraftOptions(java.util.Set.of());
        // Only a completely empty offer restores the party; one or two options still go out.
        if (generated.views().isEmpty()) { restoreParty(player); player.method_7353(class_2561.method_30163("\u00a7cCould not generate draft options. Your team has been restored."), false); return; }
        // The journal is written before the offer is cached or sent; if that save throws, the
        // client never sees an offer the journal lacks.
        StartDraftPayload view = newView(player, round, generated); persistSelection(player, "SELECTING", round, generated, view);
        draftOptionsCache.put(player.method_5667(), generated.pokemon()); draftViews.put(player.method_5667(), view); resendDraftView(player); player.method_7353(class_2561.method_30163("\u00a76[Draft] \u00a7eRound " + round + ": Choose your Pok\u00e9mon!"), false);
    }

    /**
     * Guards come first: an active view and round, a pending backup, no other challenge,
     * consistent state, a matching offer id, enough points at the expected price, the NPC nearby
     * and the throttle. The reroll then runs in two phases, saving a journal holding both the
     * current and the prepared selection before charging points.
     */
    public static void handleReroll(net.minecraft.class_3222 player, long selectionId, int expectedPrice) {
        UUID uuid = player.method_5667(); StartDraftPayload view = draftViews.get(uuid); if (view == null || !draftRounds.containsKey(uuid) || !hasPendingDraft(uuid) || BattleHandler.hasActiveChallenge(player) || SpireHandler.hasActiveRun(uuid)) return;
        List<Pokemon> team = draftingTeams.get(uuid), options = draftOptionsCache.get(uuid); if (!DraftResumeState.canResume(draftRounds.get(uuid), team == null ? -1 : team.size(), options == null ? 0 : options.size(), view.round(), view.options().size())) return;
        int price = currentRerollPrice(uuid); if (!DraftRerollRules.sameOffer(view.selectionId(), selectionId) || !DraftRerollRules.canPay(rerollEnabled(uuid), PointManager.getPoints(uuid), price, expectedPrice)) { player.method_7353(class_2561.method_30163("\u00a7eReroll unavailable: check your points, the current price and offer."), false); resendDraftView(player); return; }
        net.minecraft.class_1297 npc = draftingNpcs.get(uuid); if (npc == null || npc.method_31481() || npc.method_37908() != player.method_37908() || player.method_5858(npc) > 64.0) { player.method_7353(class_2561.method_30163("\u00a7cReturn within 8 blocks of The Drafter to reroll."), false); resendDraftView(player); return; }
        // The timestamp is stored before generation, so a request that later fails still starts
        // the one-second wait (1_000_000_000 ns).
        long now = System.nanoTime(); Long lastAttempt = rerollAttempts.get(uuid); if (lastAttempt != null && now - lastAttempt < 1_000_000_000L) { resendDraftView(player); return; } rerollAttempts.put(uuid, now);
        GeneratedOptions replacement; try { replacement = generateDraftOptions(java.util.Set.of()); } catch (Exception e) { CobbleChallengeMod.LOGGER.error("Could not reroll draft for " + uuid, e); player.method_7353(class_2561.method_30163("\u00a7cReroll failed. No points were taken; your choices are unchanged."), false); resendDraftView(player); return; }
        // Unlike a new round, a reroll must produce exactly three options, or nothing is charged.
        if (replacement.pokemon().size() != 3 || replacement.views().size() != 3) { player.method_7353(class_2561.method_30163("\u00a7cCould not generate three new choices. No points were taken."), false); resendDraftView(player); return; }
        // Stops at Integer.MAX_VALUE so the count + 1 below cannot overflow.
        StartDraftPayload replacementView = newView(player, view.round(), replacement); DraftSelectionJournal.Selection active = selections.get(uuid); if (active == null || active.rerolls() == Integer.MAX_VALUE) { resendDraftView(player); return; }
        DraftSelectionJournal.Selection prepared = snapshotSelection(player, "SELECTING", view.round(), replacement.pokemon(), replacementView, active.rerolls() + 1);
        if (!DraftSelectionJournal.save(new DraftSelectionJournal.Journal(active, prepared))) { player.method_7353(class_2561.method_30163("\u00a7cCould not save the new offer. No points were taken."), false); resendDraftView(player); return; }
        // If the charge fails, the journal goes back to the active selection alone; the result of
        // that save is not checked.
        if (!PointManager.commitDraftReroll(uuid, active.session(), prepared.rerolls(), price)) { DraftSelectionJournal.save(new DraftSelectionJournal.Journal(active, null)); resendDraftView(player); return; }
        // The prepared offer becomes current only after the points are taken, and the client gets
        // its new balance before the refreshed view.
        selections.put(uuid, prepared); draftOptionsCache.put(uuid, replacement.pokemon()); draftViews.put(uuid, replacementView); ServerPlayNetworking.send(player, new SyncPointsPayload(PointManager.getPoints(uuid))); resendDraftView(player);
    }

    /**
     * During selection the real party is still in place, so a SELECTING or PAUSED journal leads to
     * a pause instead of a replacement. An unreadable journal refuses any change. Without an
     * in-memory snapshot but with a disk backup, the crash-recovery path takes over.
     */
    public static void restoreParty(net.minecraft.class_3222 player) {
        UUID uuid = player.method_5667();
        try {
            DraftSelectionJournal.Journal journal = DraftSelectionJournal.load(uuid);
            if (journal != null && java.util.Set.of("SELECTING", "PAUSED").contains(DraftSelectionJournal.resolve(journal, PointManager.draftReceipt(uuid)).phase())) { releaseSelectionForOtherMode(player); return; }
        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.error("Draft phase unreadable; refusing an unsafe party replacement", e);
            player.method_7353(class_2561.method_43470("\u00a7cDraft recovery needs administrator review. Your party and backup are untouched."), false);
            return;
        }
        if (!savedParties.containsKey(uuid)) { if (persistentParties.containsKey(uuid)) checkCrashRecovery(player); return; }
        try {
            restoreSnapshot(player, savedParties.get(uuid)); if (!cleanupDraftState(uuid)) throw new IOException("Restored team but backup retirement failed"); player.method_7353(class_2561.method_30163("\u00a7dYour original team has been restored!"), false);
        } catch (Exception e) { player.method_7353(class_2561.method_30163("\u00a7cCritical error restoring party: " + e.getMessage()), false); }
    }

    /**
     * Refuses if any original is already in the PC, or if the party holds a Pokémon that is
     * neither original nor drafted. An archive of the originals and the drafted ids is written
     * before the party is cleared, so a crash mid-swap stays recoverable. Each slot is compared
     * against its expected data, and drafted Pokémon are removed from the PC only after that check
     * passes.
     */
    private static void restoreSnapshot(net.minecraft.class_3222 player, List<net.minecraft.class_2487> backup) throws IOException {
        List<Pokemon> originals = PartySnapshot.decode(backup, player.method_56673());
        var party = Cobblemon.INSTANCE.getStorage().getParty(player);
        var pc = Cobblemon.INSTANCE.getStorage().getPC(player);
        for (Pokemon p : originals) if (p != null && pc.get(p.getUuid()) != null) throw new IllegalStateException("Original Pokemon already in PC; refusing duplication. Administrator recovery required.");
        List<String> strings = new ArrayList<>(); java.util.Set<UUID> originalIds = new java.util.HashSet<>(), temporaryIds = new java.util.HashSet<>();
        for (int i = 0; i < 6; i++) { Pokemon p = originals.get(i); strings.add(p == null ? null : p.saveToNBT(player.method_56673(), new net.minecraft.class_2487()).toString()); if (p != null) originalIds.add(p.getUuid()); }
        DraftRecoveryArchive.Entry priorArchive = DraftRecoveryArchive.load(player.method_5667());
        // Ids from an earlier archive are kept, so drafted Pokémon from an interrupted run are
        // still recognised as temporary.
        if (priorArchive != null) temporaryIds.addAll(priorArchive.temporaryIds());
        for (Pokemon p : draftingTeams.getOrDefault(player.method_5667(), List.of())) temporaryIds.add(p.getUuid());
        for (Pokemon p : party) if (!originalIds.contains(p.getUuid()) && !temporaryIds.contains(p.getUuid())) throw new IllegalStateException("Unexpected Pokemon in party; kept untouched for administrator recovery.");
        DraftRecoveryArchive.Entry archive = new DraftRecoveryArchive.Entry(player.method_5667(), priorArchive == null ? UUID.randomUUID() : priorArchive.session(), strings, temporaryIds);
        if (!DraftRecoveryArchive.save(archive)) throw new IOException("Could not retain recoverable Draft archive");
        // Expected slot data is captured before placement so the check below compares against the
        // decoded originals.
        List<net.minecraft.class_2487> expected = new ArrayList<>(); for (Pokemon p : originals) expected.add(p == null ? null : p.saveToNBT(player.method_56673(), new net.minecraft.class_2487()));
        party.clearParty(); for (int i = 0; i < 6; i++) if (originals.get(i) != null) party.set(i, originals.get(i));
        for (int i = 0; i < 6; i++) { Pokemon actual = party.get(i); if (!PartySnapshot.sameData(expected.get(i), actual == null ? null : actual.saveToNBT(player.method_56673(), new net.minecraft.class_2487()))) throw new IllegalStateException("Restored Pokemon data differs at slot " + i + "; backup retained"); }
        // Runs only after every slot has matched; a mismatch throws first and leaves the PC
        // untouched.
        for (UUID id : temporaryIds) { Pokemon p = pc.get(id); if (p != null) pc.remove(p); }
    }

    /**
     * Marks the journal CLOSED, keeping all its other fields, then retires the backup from memory
     * and disk, putting the entry back if the write fails. In-memory state is cleared only when
     * every step succeeds, and false reports any failure. Without a journal, only the backup is
     * retired.
     */
    private static boolean cleanupDraftState(UUID uuid) {
        try { DraftSelectionJournal.Journal journal = DraftSelectionJournal.load(uuid); if (journal != null) { DraftSelectionJournal.Selection active = DraftSelectionJournal.resolve(journal, PointManager.draftReceipt(uuid)); DraftSelectionJournal.Selection closed = new DraftSelectionJournal.Selection(active.player(), active.session(), active.backupHash(), "CLOSED", active.round(), active.rerolls(), active.offer(), active.picked(), active.options(), active.views()); if (!DraftSelectionJournal.save(new DraftSelectionJournal.Journal(closed, null))) return false; }
        } catch (Exception e) { CobbleChallengeMod.LOGGER.error("Cannot close Draft journal; backup retained", e); return false; }
        List<String> backup = persistentParties.remove(uuid); if (backup != null && !saveDiskBackup()) { persistentParties.put(uuid, backup); return false; } clearDraftMemory(uuid); return true;
    }

    /**
     * Leaves persistentParties, the journal and the archive alone, so disk-based recovery still
     * works afterwards.
     */
    private static void clearDraftMemory(UUID uuid) {
        savedParties.remove(uuid); selections.remove(uuid); draftingTeams.remove(uuid); draftRounds.remove(uuid); draftingNpcs.remove(uuid); draftOptionsCache.remove(uuid); draftViews.remove(uuid); rerollAttempts.remove(uuid);
    }

    /**
     * Rejects a stale offer id or a player too far from the NPC without losing the selection.
     * Rounds 1 to 5 record the pick and send a new offer. The sixth pick stores the BATTLE phase,
     * marks the team untradeable, arms the recovery archive, checks the original snapshot and
     * swaps the team into the party.
     */
    public static void handlePick(net.minecraft.class_3222 player, int index, long selectionId) {
        UUID uuid = player.method_5667();
        if (!draftRounds.containsKey(uuid) || BattleHandler.hasActiveChallenge(player)) return;
        StartDraftPayload view = draftViews.get(uuid); if (view == null) return;
        if (!DraftRerollRules.sameOffer(view.selectionId(), selectionId)) { resendDraftView(player); return; }
        net.minecraft.class_1297 selectingNpc = draftingNpcs.get(uuid);
        if (selectingNpc == null || selectingNpc.method_31481() || selectingNpc.method_37908() != player.method_37908() || player.method_5858(selectingNpc) > 64.0) {
            player.method_7353(class_2561.method_43470("\u00a7cReturn within 8 blocks of The Drafter to choose your Pok\u00e9mon. Your selection is preserved."), false);
            resendDraftView(player);
            return;
        }

        int currentRound = draftRounds.get(uuid);
        try {
            List<Pokemon> roundOptions = draftOptionsCache.get(uuid);
            if (roundOptions == null || index < 0 || index >= roundOptions.size()) {
                player.method_7353(class_2561.method_30163("\u00a7cSelection error: expired or invalid options."), false);
                return;
            }

            Pokemon picked = roundOptions.get(index);
            // The offer is dropped before anything else, so a repeated packet for the same offer
            // finds no options and is refused.
            draftOptionsCache.remove(uuid);
            draftViews.remove(uuid);
            List<Pokemon> currentTeam = draftingTeams.getOrDefault(uuid, new ArrayList<>());
            currentTeam.add(picked);
            draftingTeams.put(uuid, currentTeam);

            if (currentRound < 6) {
                draftRounds.put(uuid, currentRound + 1);
                sendDraftOptions(player, currentRound + 1);
            } else {
                // Passes the last view so its offer id is kept, with no options, since the draft
                // leaves the selecting phase.
                persistSelection(player, "BATTLE", currentRound, new GeneratedOptions(List.of(), List.of()), view);
                java.util.Set<UUID> temporaryIds = new java.util.HashSet<>();
                for (Pokemon pokemon : currentTeam) { pokemon.setTradeable(false); temporaryIds.add(pokemon.getUuid()); }
                // The archive must exist before the party is cleared, so checkCrashRecovery can
                // find the drafted Pokémon and the originals afterwards.
                if (!DraftRecoveryArchive.save(new DraftRecoveryArchive.Entry(uuid, UUID.randomUUID(), persistentParties.get(uuid), temporaryIds))) throw new IOException("Cannot arm temporary-team recovery");
                // Decoding the saved snapshot before the swap aborts the pick through the catch if
                // the originals could not be restored later.
                PartySnapshot.decode(savedParties.get(uuid), player.method_56673());
                // Places at most six picks, in pick order from slot 0.
                var party = Cobblemon.INSTANCE.getStorage().getParty(player); party.clearParty(); for (int i = 0; i < 6 && i < currentTeam.size(); i++) party.set(i, currentTeam.get(i));
                draftRounds.remove(uuid);
                net.minecraft.class_1297 npc = draftingNpcs.remove(uuid);
                player.method_7353(class_2561.method_30163("\u00a7aDraft complete! Prepare for battle!"), false);
                if (npc != null && !npc.method_31481() && !BattleHandler.hasActiveChallenge(player)) {
                    BattleHandler.startDraftBattle(player, npc);
                } else {
                    // With no NPC to battle, restoreParty sees the BATTLE phase and puts the
                    // original team back.
                    restoreParty(player);
                    player.method_7353(class_2561.method_30163("\u00a7cError: Drafting NPC lost. Restoration forced."), false);
                }
            }
        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.error("Error processing draft pick for " + uuid, e);
            // restoreParty decides by the journal phase: SELECTING pauses the draft, while BATTLE
            // restores the original party.
            restoreParty(player);
            player.method_7353(class_2561.method_30163("\u00a7cError processing pick: " + e.getMessage()), false);
        }
    }
}
