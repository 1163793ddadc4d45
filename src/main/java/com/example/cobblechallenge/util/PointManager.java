/*
 * Holds player point balances and the Draft and bounty claim receipts in memory, and persists them
 * to a JSON file in the config directory. load fills the maps through PointData.decode. Ordinary
 * balance changes only mark the data dirty, and save queues them through DeferredJsonWriter.
 * Bounty and Draft commits write the whole snapshot synchronously and undo their change if that
 * write fails. If loading fails, readable turns false and every change and save is refused.
 */
package com.example.cobblechallenge.util;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

public class PointManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File STORAGE_FILE = FabricLoader.getInstance().getConfigDir().resolve("cobble_challenge_points.json").toFile();

    private static Map<UUID, Integer> playerPoints = new ConcurrentHashMap<>();
    private static boolean dirty = false;
    private static boolean readable = true;
    private static Map<UUID, PointData.Receipt> draftReceipts = new ConcurrentHashMap<>();
    private static Map<UUID, PointData.BountyReceipt> bountyReceipts = new ConcurrentHashMap<>();

    public static void load() {
        if (!STORAGE_FILE.exists()) return;
        try (FileReader reader = new FileReader(STORAGE_FILE)) {
            JsonElement json = JsonParser.parseReader(reader);
            PointData.Document document = PointData.decode(json);
            if (!json.getAsJsonObject().has("version")) {
                // A legacy file is copied once to a .pre-v2.bak sibling, and an existing backup is
                // never replaced.
                Path backup = STORAGE_FILE.toPath().resolveSibling(STORAGE_FILE.getName() + ".pre-v2.bak");
                if (!Files.exists(backup)) Files.copy(STORAGE_FILE.toPath(), backup);
            }
            playerPoints = new ConcurrentHashMap<>(document.balances());
            draftReceipts = new ConcurrentHashMap<>(document.draftReceipts());
            bountyReceipts = new ConcurrentHashMap<>(document.bountyReceipts());
            readable = true;
        } catch (Exception e) {
            // The in-memory maps are left as they were, and every method that changes points or
            // saves returns early until a later load succeeds.
            readable = false;
            CobbleChallengeMod.LOGGER.error("Invalid point file; refusing writes and purchases", e);
        }
    }

    public static synchronized void save() {
        if (!dirty || !readable) return;
        // dirty is cleared only if the writer accepted the snapshot, so a refused submit is tried
        // again on the next save.
        if (DeferredJsonWriter.submit(STORAGE_FILE, snapshot())) dirty = false;
    }

    private static PointData.Document snapshot() {
        // The document wraps the live maps, and submit turns them into text at once, so later
        // changes do not alter a queued snapshot.
        return new PointData.Document(2, playerPoints, draftReceipts, bountyReceipts);
    }

    public static PointData.Receipt draftReceipt(UUID uuid) { return draftReceipts.get(uuid); }
    public static int bountyClaimMask(UUID uuid, String day) {
        return BountyClaimRules.mask(bountyReceipts.get(uuid), day);
    }
    /**
     * Returns the points awarded, 0 if that slot was already claimed today, or -1 when the data is
     * unreadable or the write fails. Invalid arguments make plan throw before anything changes.
     */
    public static synchronized int commitBountyReward(UUID uuid, String day, int slot, int base, int mask) {
        if (!readable) return -1;
        PointData.BountyReceipt previous = bountyReceipts.get(uuid);
        BountyClaimRules.Claim claim = BountyClaimRules.plan(previous, day, slot, base, mask);
        if (claim == null) return 0;
        int oldPoints = getPoints(uuid);
        // The sum is done in long and capped, so 2147483000 plus 2000 stores Integer.MAX_VALUE
        // instead of wrapping to a negative number.
        playerPoints.put(uuid, (int)Math.min(Integer.MAX_VALUE, (long)oldPoints + claim.points()));
        bountyReceipts.put(uuid, claim.receipt());
        // The full snapshot is written synchronously. If that fails, the balance and the receipt
        // are both put back, and a receipt that did not exist before is removed.
        if (!DeferredJsonWriter.writeCritical(STORAGE_FILE, snapshot(), "bounty reward and claim receipt")) {
            playerPoints.put(uuid, oldPoints);
            if (previous == null) bountyReceipts.remove(uuid); else bountyReceipts.put(uuid, previous);
            return -1;
        }
        // The write just made included every earlier unsaved change, so nothing is left to save.
        dirty = false;
        return claim.points();
    }
    /** Debits and records one Draft reroll atomically; count must be receipt.count + 1. */
    public static synchronized boolean commitDraftReroll(UUID uuid, UUID session, int count, int price) {
        PointData.Receipt previous = draftReceipts.get(uuid);
        // A receipt for another session counts as 0, so a new session must start at count 1. With
        // a receipt of (S, 2), only count 3 for session S is accepted.
        int expected = previous != null && previous.session().equals(session) ? previous.count() : 0;
        if (!readable || count != expected + 1 || count < 1 || price < 0 || getPoints(uuid) < price) return false;
        int oldPoints = getPoints(uuid);
        playerPoints.put(uuid, oldPoints - price);
        draftReceipts.put(uuid, new PointData.Receipt(session, count));
        if (!DeferredJsonWriter.writeCritical(STORAGE_FILE, snapshot(), "Draft reroll payment and receipt")) {
            playerPoints.put(uuid, oldPoints);
            if (previous == null) draftReceipts.remove(uuid); else draftReceipts.put(uuid, previous);
            return false;
        }
        dirty = false;
        return true;
    }

    public static int getPoints(UUID uuid) { return playerPoints.getOrDefault(uuid, 0); }

    public static synchronized void addPoints(UUID uuid, int amount) {
        if (!readable) return;
        // Non-positive amounts are ignored, and the total stops at Integer.MAX_VALUE.
        if (amount <= 0) return;
        playerPoints.compute(uuid, (id, existing) -> {
            long total = (existing == null ? 0L : existing.longValue()) + amount;
            return (int)Math.min(Integer.MAX_VALUE, total);
        });
        dirty = true;
    }

    public static synchronized void setPoints(UUID uuid, int amount) {
        if (!readable) return;
        playerPoints.put(uuid, Math.max(0, amount));
        dirty = true;
    }

    public static synchronized boolean removePoints(UUID uuid, int amount) {
        if (!readable) return false;
        // A zero amount always succeeds and still marks the data dirty.
        if (amount < 0) return false;
        int current = getPoints(uuid);
        if (current >= amount) {
            playerPoints.put(uuid, current - amount);
            dirty = true;
            return true;
        }
        return false;
    }
}
