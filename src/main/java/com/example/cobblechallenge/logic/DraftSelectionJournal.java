/*
 * Keeps a per-player JSON journal holding an active draft Selection and an optional prepared one
 * for the next reroll. load validates both and requires the prepared one to share the session and
 * round with exactly one more reroll. resolve returns the prepared selection only when a receipt
 * confirms that reroll, otherwise the active one. pause and resume return copies with a new phase,
 * and resume refreshes backupHash from the current party.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.network.StartDraftPayload;
import com.example.cobblechallenge.util.AtomicFileHelper;
import com.example.cobblechallenge.util.PointData;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

public final class DraftSelectionJournal {
    public record Selection(UUID player, UUID session, String backupHash, String phase,
                            int round, int rerolls, long offer, List<String> picked,
                            List<String> options, List<StartDraftPayload.DraftOption> views) {}
    public record Journal(Selection active, Selection prepared) {}
    private static final Gson GSON = new Gson();
    private DraftSelectionJournal() {}
    private static File file(UUID uuid) { return FabricLoader.getInstance().getConfigDir().resolve("cobble_challenge/draft_sessions/" + uuid + ".json").toFile(); }
    /**
     * Hashes the Gson JSON of the list with SHA-256, so the same strings in the same order give
     * the same hex digest and a reordering changes it.
     */
    public static String fingerprint(List<String> originals) {
        try { return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(GSON.toJson(originals).getBytes(StandardCharsets.UTF_8))); }
        catch (NoSuchAlgorithmException error) { throw new IllegalStateException(error); }
    }
    public static Selection resolve(Journal journal, PointData.Receipt receipt) {
        // Example: active rerolls 2 and prepared rerolls 3. A receipt with the same session and
        // count 3 selects prepared; count 2 or a null receipt selects active.
        Selection prepared = journal.prepared(); return prepared != null && receipt != null && receipt.session().equals(prepared.session()) && receipt.count() == prepared.rerolls() ? prepared : journal.active();
    }
    public static Journal load(UUID player) throws IOException {
        if (!file(player).exists()) return null;
        // validate throws IllegalArgumentException, which the catch wraps as IOException. The
        // mismatch IOException is not a RuntimeException, so it escapes unwrapped.
        try (Reader reader = Files.newBufferedReader(file(player).toPath(), StandardCharsets.UTF_8)) { Journal journal = GSON.fromJson(reader, Journal.class); validate(journal.active(), player); if (journal.prepared() != null) { validate(journal.prepared(), player); if (!journal.active().session().equals(journal.prepared().session()) || journal.prepared().rerolls() != journal.active().rerolls() + 1 || journal.prepared().round() != journal.active().round()) throw new IOException("Mismatched prepared Draft offer"); } return journal; }
        catch (RuntimeException error) { throw new IOException("Invalid Draft session journal; preserved", error); }
    }
    public static void validate(Selection selection, UUID player) {
        // The phase must be one of four names, rerolls cannot be negative, round must be 1 to 6,
        // and every list must be present.
        if (selection == null || !player.equals(selection.player()) || selection.session() == null || selection.backupHash() == null || !Set.of("SELECTING","PAUSED","BATTLE","CLOSED").contains(selection.phase()) || selection.rerolls() < 0 || selection.round() < 1 || selection.round() > 6 || selection.picked() == null || selection.options() == null || selection.views() == null) throw new IllegalArgumentException("Invalid Draft selection");
        // Passing round as viewRound always satisfies that part of the test. The real requirements
        // for SELECTING or PAUSED are round minus one picks, 1 to 3 options and one view per
        // option. BATTLE and CLOSED skip this check.
        if (Set.of("SELECTING","PAUSED").contains(selection.phase()) && !DraftResumeState.canResume(selection.round(), selection.picked().size(), selection.options().size(), selection.round(), selection.views().size())) throw new IllegalArgumentException("Inconsistent Draft selection");
    }
    public static Selection pause(Selection selection) {
        if (!Set.of("SELECTING","PAUSED").contains(selection.phase())) throw new IllegalArgumentException("Cannot pause a committed Draft team");
        // Pausing an already paused selection is allowed and keeps the existing hash.
        validate(selection, selection.player()); return copy(selection, "PAUSED", selection.backupHash());
    }
    public static Selection resume(Selection selection, List<String> currentParty) {
        if (!selection.phase().equals("PAUSED")) throw new IllegalArgumentException("Draft is not paused");
        // Replaces backupHash with the fingerprint of the party the player holds now.
        validate(selection, selection.player()); return copy(selection, "SELECTING", fingerprint(currentParty));
    }
    /**
     * Lists are passed by reference into the new record, not copied.
     */
    private static Selection copy(Selection s, String phase, String hash) { return new Selection(s.player(), s.session(), hash, phase, s.round(), s.rerolls(), s.offer(), s.picked(), s.options(), s.views()); }
    /**
     * The file is chosen from the active selection's player, so the active selection must be
     * present.
     */
    public static boolean save(Journal journal) { return AtomicFileHelper.writeJson(file(journal.active().player()), GSON, journal, "Draft selection journal"); }
}
