/*
 * Keeps three daily bounties per player UUID and stores them as JSON in the config directory; each
 * day's bounties are generated deterministically from the UUID and the server's local date.
 * Player-facing entry points first run checkDailyReset, which regenerates a stale day and
 * re-applies claims that PointManager already records. They then change the shared static
 * playerData map, set dirty and send the player's list as a SyncBountiesPayload. Battle results go
 * through checkBattleBounties and other events through addProgress, while claimBounty commits
 * points through PointManager before marking a record claimed. A failed load clears readable,
 * which stops resets, claims and saves, so the existing file is left as it is.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.example.cobblechallenge.network.SyncBountiesPayload;
import com.example.cobblechallenge.network.SyncPointsPayload;
import com.example.cobblechallenge.util.DeferredJsonWriter;
import com.example.cobblechallenge.util.PointManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class BountyManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class loads; load and save both use this path.
     */
    private static final File BOUNTIES_FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "player_bounties.json");

    // UUID -> { DateOfLastReset, List<BountyRecord> }
    private static Map<UUID, PlayerBountyData> playerData = new ConcurrentHashMap<>();
    /**
     * Set by every state change and cleared only when save hands the map to DeferredJsonWriter
     * successfully, so a refused submit is retried on the next save.
     */
    private static boolean dirty;
    /**
     * Cleared by a failed load. While false, checkDailyReset and claimBounty return early and save
     * never writes, so the stored file is not replaced.
     */
    private static boolean readable = true;

    /**
     * Per-player entry serialized by Gson: the date the list was generated for, and exactly three
     * records, as validate requires.
     */
    public static class PlayerBountyData {
        public String dateAssigned; // yyyy-MM-dd
        public List<BountyRecord> bounties;

        public PlayerBountyData(String dateAssigned, List<BountyRecord> bounties) {
            this.dateAssigned = dateAssigned;
            this.bounties = bounties;
        }
    }

    /**
     * Must run before any player-facing call, otherwise players get freshly generated lists and a
     * later save replaces the file's contents.
     */
    public static void init() {
        load();
    }

    public static void onPlayerJoin(class_3222 player) {
        checkDailyReset(player.method_5667());
        sync(player);
    }

    /**
     * Resets by string comparison, so any stored date other than today, earlier or later, triggers
     * regeneration. Afterwards it copies claims from PointManager onto the records, which runs
     * even when no reset happened.
     */
    private static void checkDailyReset(UUID uuid) {
        if (!readable) return;
        String today = LocalDate.now().toString();
        PlayerBountyData data = playerData.get(uuid);
        
        if (data == null || !today.equals(data.dateAssigned)) {
            // Reset bounties once per local server date.
            playerData.put(uuid, new PlayerBountyData(today, generateDailyBounties(uuid, today)));
            dirty = true;
        }
        // Re-read because the put above may have replaced the entry.
        data = playerData.get(uuid);
        // Bit i marks bounty i as already rewarded today; for example, mask 5 (binary 101) covers
        // indices 0 and 2. Copying this onto the records means a reward that was committed but not
        // yet saved here cannot be claimed again, since claimBounty requires claimed to be false.
        int claimMask = PointManager.bountyClaimMask(uuid, today);
        for (int i = 0; i < data.bounties.size(); i++) {
            if ((claimMask & (1 << i)) == 0 || data.bounties.get(i).claimed) continue;
            BountyRecord record = data.bounties.get(i);
            record.claimed = true;
            record.completed = true;
            record.progress = record.target;
            dirty = true;
        }
    }

    /**
     * Only the low UUID bits and the date string's hash form the seed. The same player on the same
     * date therefore always gets the same three bounties, even after regeneration.
     */
    private static List<BountyRecord> generateDailyBounties(UUID uuid, String dateString) {
        // Deterministic seeding: Same player + same date = same bounties
        long seed = uuid.getLeastSignificantBits() ^ dateString.hashCode();
        Random rand = new Random(seed);
        
        List<BountyRecord> list = new ArrayList<>();
        List<BountyType> availableTypes = new ArrayList<>(Arrays.asList(BountyType.values()));
        // Shuffling and taking the first three gives three distinct types, which needs at least
        // three constants; the enum has eight.
        Collections.shuffle(availableTypes, rand);

        // Pick 3 unique random ones for the daily rotation.
        for (int i = 0; i < 3; i++) {
            BountyType type = availableTypes.get(i);
            list.add(createRecord(type, rand));
        }
        return list;
    }

    /**
     * Names drawn for TYPE_SPECIALIST. They are stored capitalised, so checkBattleBounties
     * lowercases them before matching.
     */
    private static final String[] TYPES = {
        "Normal", "Fire", "Water", "Electric", "Grass", "Ice", "Fighting", "Poison", "Ground", 
        "Flying", "Psychic", "Bug", "Rock", "Ghost", "Dragon", "Dark", "Steel", "Fairy"
    };
    
    /**
     * Draws from the shared seeded Random in a fixed order, so adding or reordering a draw changes
     * every generated day. Battle-based types get target 1, while SHOP_ADDICT and THE_EVOLVED
     * store their target both as param and as target.
     */
    private static BountyRecord createRecord(BountyType type, Random rand) {
        return switch (type) {
            case TYPE_SPECIALIST -> new BountyRecord(type, TYPES[rand.nextInt(TYPES.length)], 1);
            // nextInt(5) yields 0 to 4, giving a turn limit of 8 to 12.
            case SPEEDRUNNER -> new BountyRecord(type, String.valueOf(8 + rand.nextInt(5)), 1); // 8-12 turns
            case UNDERDOG -> new BountyRecord(type, String.valueOf(40 + rand.nextInt(3) * 10), 1); // Lvl 40, 50, or 60
            case PACIFIST -> new BountyRecord(type, "", 1);
            case DRAFT_MASTER -> new BountyRecord(type, "", 1);
            case SHOP_ADDICT -> {
                int target = 2 + rand.nextInt(3); // 2-4
                yield new BountyRecord(type, String.valueOf(target), target);
            }
            case THE_EVOLVED -> {
                int target = 1 + rand.nextInt(2); // 1-2
                yield new BountyRecord(type, String.valueOf(target), target);
            }
            case DUO_DYNAMIQUE -> new BountyRecord(type, "", 1);
        };
    }

    /**
     * Adds one progress to each unfinished record whose battle condition holds. SHOP_ADDICT and
     * THE_EVOLVED have no case here and never advance from battles. Unlike addProgress, it makes
     * no completion calls, and it syncs only when something changed.
     */
    public static void checkBattleBounties(class_3222 player, int turns, boolean teamDied, java.util.Set<String> specialistTypes, int highestLevel, int npcLevel, boolean isDraft, boolean isCoop) {
        checkDailyReset(player.method_5667());
        PlayerBountyData data = playerData.get(player.method_5667());
        if (data == null) return;

        boolean updated = false;
        for (BountyRecord record : data.bounties) {
            if (record.completed) continue;

            boolean conditionMet = false;
            switch (record.type) {
                case TYPE_SPECIALIST -> {
                    // The bounty's type must be among the qualifying specialist types
                    if (specialistTypes.contains(record.param.toLowerCase(java.util.Locale.ROOT))) {
                        conditionMet = true;
                    }
                }
                case SPEEDRUNNER -> {
                    // Inclusive limit: with param 10, a 10-turn win counts and an 11-turn win does
                    // not.
                    if (turns <= Integer.parseInt(record.param)) {
                        conditionMet = true;
                    }
                }
                case UNDERDOG -> {
                    // Example: with param 50, an npcLevel of 50 and a highest team level of 40
                    // qualifies, while a highest level of 41 does not.
                    int paramLvl = Integer.parseInt(record.param);
                    // Logic: the challenge level must exactly match this bounty's level, and the highest team level must be 10+ levels lower.
                    if (npcLevel == paramLvl && highestLevel <= npcLevel - 10) {
                        conditionMet = true;
                    }
                }
                case PACIFIST -> {
                    if (!teamDied) conditionMet = true;
                }
                case DRAFT_MASTER -> {
                    if (isDraft) conditionMet = true;
                }
                case DUO_DYNAMIQUE -> {
                    if (isCoop) conditionMet = true;
                }
            }

            // Battle bounties have target 1, so one qualifying battle completes them.
            if (conditionMet) {
                record.addProgress(1);
                updated = true;
            }
        }

        if (updated) {
            dirty = true;
            sync(player);
        }
    }

    /**
     * Advances every unfinished record of the given type, with conditionParam acting as a filter
     * whose meaning depends on the type. Completion calls are made only by the call that finishes
     * a record, because completed records are skipped afterwards.
     */
    public static void addProgress(class_3222 player, BountyType type, int amount, String conditionParam) {
        checkDailyReset(player.method_5667());
        PlayerBountyData data = playerData.get(player.method_5667());
        if (data == null) return;

        boolean updated = false;
        for (int i = 0; i < data.bounties.size(); i++) {
            BountyRecord record = data.bounties.get(i);
            if (record.type == type && !record.completed) {
                // Secondary checks for more complex types
                boolean matches = true;
                // The type name is matched case-insensitively; a null conditionParam never matches
                // here.
                if (type == BountyType.TYPE_SPECIALIST && !record.param.equalsIgnoreCase(conditionParam)) matches = false;
                // conditionParam is read as the turn count and is rejected only when it is above
                // the limit; null skips the check.
                if (type == BountyType.SPEEDRUNNER && conditionParam != null && Integer.parseInt(conditionParam) > Integer.parseInt(record.param)) matches = false;
                // The level must be an exact string match; null skips the check.
                if (type == BountyType.UNDERDOG && conditionParam != null && !record.param.equals(conditionParam)) matches = false;

                if (matches) {
                    // amount is ignored for SHOP_ADDICT: each distinct item id adds 1. A repeated
                    // or null id leaves matches false, so nothing is counted as updated.
                    if (type == BountyType.SHOP_ADDICT) {
                        // Individual items progress only once per unique item.
                        matches = conditionParam != null && record.addUniquePurchase(conditionParam);
                    } else {
                        record.addProgress(amount);
                    }
                    if (matches) {
                        updated = true;
                        if (record.completed) {
                            player.method_7353(class_2561.method_43470("§6★ §aBounty Completed: §e" + record.type.getDisplayName() + " §6★"), false);
                            player.method_37908().method_8396(null, player.method_24515(), class_3417.field_14709, class_3419.field_15248, 1.0f, 1.0f);
                        }
                    }
                }
            }
        }

        if (updated) {
            dirty = true;
            sync(player);
        }
    }

    /**
     * Pays a completed, unclaimed bounty once. Any other state, or an index outside 0 to 2,
     * returns silently.
     */
    public static void claimBounty(class_3222 player, int index) {
        if (!readable) {
            player.method_7353(class_2561.method_43470("§cBounty data needs administrator recovery. No points or tasks were changed."), false);
            return;
        }
        checkDailyReset(player.method_5667());
        PlayerBountyData data = playerData.get(player.method_5667());
        if (data == null || index < 0 || index >= data.bounties.size()) return;

        BountyRecord record = data.bounties.get(index);
        if (record.completed && !record.claimed) {
            // UNDERDOG and PACIFIST pay 1500, DRAFT_MASTER 1000, TYPE_SPECIALIST 800, and every
            // other type 500.
            int points = 500;
            // Tiered Rewards
            if (record.type == BountyType.UNDERDOG || record.type == BountyType.PACIFIST) points = 1500;
            else if (record.type == BountyType.DRAFT_MASTER) points = 1000;
            else if (record.type == BountyType.TYPE_SPECIALIST) points = 800;

            // Mask of already claimed indices; for example, claims at 0 and 2 give 5. It is passed
            // to PointManager together with the index being claimed.
            int existingMask = 0;
            for (int i = 0; i < data.bounties.size(); i++) {
                if (data.bounties.get(i).claimed) existingMask |= 1 << i;
            }
            int totalReward = PointManager.commitBountyReward(
                    player.method_5667(), data.dateAssigned, index, points, existingMask);
            // A negative result means the commit failed. Returning before setting claimed keeps
            // the record claimable and matching the unchanged points.
            if (totalReward < 0) {
                player.method_7353(class_2561.method_43470(
                        "§cCould not save your bounty reward. It remains available; no points were changed."),
                        false);
                return;
            }
            record.claimed = true;
            dirty = true;

            // A zero total produces no points message, but the record is still marked claimed.
            if (totalReward > 0) {
                player.method_7353(class_2561.method_43470("§aClaimed " + points + " Challenge Points for bounty!"), false);
            }
            // A total above this bounty's points means PointManager added a further bonus with
            // this claim.
            if (totalReward > points) {
                player.method_7353(class_2561.method_43470("§6§l🏆 PERFECT DAY! §aAll 3 Bounties completed! +2000 Bonus Points!"), false);
            }

            // Saved at once, then both the bounty list and the updated point total are sent to the
            // client.
            save();
            sync(player);
            ServerPlayNetworking.send(player, new SyncPointsPayload(PointManager.getPoints(player.method_5667())));
        }
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller alter this
     * manager's state. There is an empty list when no entry exists.
     */
    public static List<BountyRecord> getPlayerBounties(UUID uuid) {
        checkDailyReset(uuid);
        PlayerBountyData data = playerData.get(uuid);
        return data != null ? data.bounties : Collections.emptyList();
    }

    /**
     * Sends nothing when the player has no entry.
     */
    private static void sync(class_3222 player) {
        PlayerBountyData data = playerData.get(player.method_5667());
        if (data != null) {
            ServerPlayNetworking.send(player, new SyncBountiesPayload(data.bounties));
        }
    }

    /**
     * Replaces playerData only after every entry passes validate, so a partly bad file leaves the
     * previous map in place. Any failure clears readable: a Gson error, an empty document, a null
     * key, or a validation exception. A missing file returns with no change.
     */
    public static void load() {
        if (!BOUNTIES_FILE.exists()) return;
        try (FileReader reader = new FileReader(BOUNTIES_FILE)) {
            Type type = new TypeToken<Map<UUID, PlayerBountyData>>(){}.getType();
            Map<UUID, PlayerBountyData> loaded = GSON.fromJson(reader, type);
            if (loaded == null) throw new IOException("Empty bounty document");
            for (var entry : loaded.entrySet()) {
                if (entry.getKey() == null) throw new IOException("Missing bounty owner");
                validate(entry.getValue());
            }
            playerData = new ConcurrentHashMap<>(loaded);
            readable = true;
        } catch (Exception e) {
            readable = false;
            CobbleChallengeMod.LOGGER.error("Failed to load bounties; preserved file and disabled writes/claims until administrator recovery", e);
        }
    }

    /**
     * Throws on a missing date, a list not of size three, an unparsable date, a null or untyped
     * record, a target below 1, progress outside 0 to target, or claimed without completed. It
     * also throws on a SPEEDRUNNER or UNDERDOG param that is not an integer from 1 to 1000.
     */
    public static void validate(PlayerBountyData data) {
        if (data == null || data.dateAssigned == null || data.bounties == null || data.bounties.size() != 3) {
            throw new IllegalArgumentException("Invalid daily bounty document");
        }
        LocalDate.parse(data.dateAssigned);
        for (var record : data.bounties) {
            if (record == null || record.type == null || record.param == null
                    || record.target < 1 || record.progress < 0 || record.progress > record.target
                    || (record.claimed && !record.completed)) {
                throw new IllegalArgumentException("Invalid bounty record");
            }
            if (record.type == BountyType.SPEEDRUNNER || record.type == BountyType.UNDERDOG) {
                int value = Integer.parseInt(record.param);
                if (value < 1 || value > 1000) throw new IllegalArgumentException("Invalid bounty condition");
            }
        }
    }

    /**
     * Submits the whole map to DeferredJsonWriter only when the data is readable and something has
     * changed.
     */
    public static void save() {
        if (readable && dirty && DeferredJsonWriter.submit(BOUNTIES_FILE, playerData)) {
            dirty = false;
        }
    }
}
