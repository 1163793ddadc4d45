/*
 * Holds every challenge-mod setting as a public static field seeded with defaults, and stores them
 * as a pretty-printed JSON file in the Fabric config directory. load reads that file and hands the
 * root object to applyJson. applyJson first snapshots every public static non-final field, then
 * copies each known key onto its field, and finally calls validate to clamp and filter the
 * results. If any step fails, the fields are restored from the snapshot and the shared readable
 * flag goes false, which makes save refuse to overwrite the file. save rebuilds the whole file
 * from the current field values, placing explanatory "_comment_" entries between them.
 */
package com.example.cobblechallenge.util;

import com.example.cobblechallenge.CobbleChallengeMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

/**
 * Other code reads these fields directly. Rollback in applyJson finds fields by reflection, so a
 * new public static non-final field is included in the snapshot automatically. It still has to be
 * added by hand to the key reads in applyJson and to save, and to validate if it needs bounds.
 */
public class CobbleChallengeConfig {

    /**
     * Shared by save for pretty output, by applyJson for snapshot and restore, and for turning the
     * reward and shop lists to and from JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Set false only when load fails, and set back to true only by a later load that succeeds or
     * finds no file. save checks it first, so a file that could not be parsed stays on disk as the
     * user wrote it.
     */
    private static boolean readable = true;

    /**
     * Holder class, so the File is built the first time load or save touches Storage rather than
     * when the outer class initializes. Reading a default setting or calling getDiscountedPrice
     * never queries FabricLoader.
     */
    private static final class Storage {
        private static final File CONFIG_FILE = new File(
                FabricLoader.getInstance().getConfigDir().toFile(),
                "cobble_challenge.json");
    }

    /**
     * These initial values stay in effect for any key the file lacks, because applyJson only
     * assigns a field when its key is present. The four relic coin switches are the exception.
     */
    public static boolean enableShop = true;
    public static boolean enableStreaks = true;
    public static boolean enableStreakDiscounts = true;
    public static boolean enableCommandShop = true;
    public static boolean enableWeeklyChallenge = true;
    public static boolean enableTrainerStyles = true;
    public static boolean enableBattleHistory = true;
    public static boolean enableSpirePerks = true;
    /**
     * validate clamps this into the range 5 to 100, whether the value comes from the file or is
     * set in code before a load.
     */
    public static int historyLimit = 30;
    /**
     * Unlike the other toggles, these four are forced back to true whenever their key is missing
     * from the file. They do not keep their current value.
     */
    public static boolean enableRelicCoinRewards = true;
    public static boolean relicCoinsFromNormalBattles = true;
    public static boolean relicCoinsFromDraftBattles = true;
    public static boolean relicCoinsFromWinStreaks = true;
    /**
     * Must hold only the six names that validate accepts; anything else is dropped. applyJson
     * clears and refills this same list object instead of replacing it.
     */
    public static List<String> enabledShopTabs = new ArrayList<>(Arrays.asList("pokeballs", "medicine", "evolution", "misc", "services", "gacha"));
    public static boolean enableGlobalAnnouncements = true;
    /**
     * Negative values are raised to 0 by validate.
     */
    public static int gachaAnnounceWeightThreshold = 10;
    public static boolean announceGacha = true;
    /**
     * Placeholder strings like this one are stored and written back verbatim; validate does not
     * check their contents.
     */
    public static String gachaAnnounceMessage = "✨ {player} WON A {item}! ✨";
    public static boolean announceLeaderboard = true;
    public static String leaderboardAnnounceMessage = "🏆 NEW RECORD: {player} reached streak {streak} (Lv {level})! 🏆";
    /**
     * validate keeps only multiples of 10 from 10 to 100, so each default here passes.
     */
    public static List<Integer> leaderboardAnnounceLevels = new ArrayList<>(Arrays.asList(50, 60, 70, 80, 90, 100));
    /**
     * Raised to at least 1 by validate.
     */
    public static int announcementDisplayTicks = 120;
    public static boolean announceDraftVictory = true;
    public static String draftVictoryMessage = "🏆 {player} HAS CONQUERED THE ULTIMATE CHALLENGE! 🏆";
    public static boolean enableMasterEvent = true;
    /**
     * validate replaces a non-finite value with 1 and clamps a finite one to the range 0 to 100.
     */
    public static double masterSpawnChanceBase = 1.0;
    /**
     * validate replaces a non-finite value with 0.5 and raises a negative one to 0. It has no
     * upper cap.
     */
    public static double masterSpawnChanceMultiplier = 0.5;
    /**
     * Clamped to the range 1 to 100 by validate.
     */
    public static int masterVictoryHpLossPercentage = 10;
    public static int masterPointsPerVictory = 250;
    public static int masterGlobalCooldownMinutes = 60;
    public static int masterEventDurationMinutes = 30;
    public static String masterAnnouncementMessage = "🔥 {player}'s {streak} win streak attracted the MASTER OF CHALLENGES in {x}, {y}, {z}! 🔥";
    public static int masterNumRareRewards = 2;
    public static int masterPointsDefeatReward = 500;
    public static boolean enableNpcDialogue = true;
    /**
     * Loaded by clearing this list and adding each array element. validate removes null entries
     * but keeps empty strings.
     */
    public static List<String> masterDialogues = new ArrayList<>(Arrays.asList(
            "WHO DARES DISTURB MY SLUMBER?!",
            "I HAVE COME TO TEST YOUR SOUL!",
            "ONLY THE WORTHY SHALL PASS!",
            "YOUR POKEMON LOOK... WEAK.",
            "IS THIS ALL YOU HAVE?",
            "FACE THE ULTIMATE CHALLENGE!"));
    public static boolean enableMegaShowdown = true;
    public static boolean enableCoop = true;
    public static int coopInviteExpirySeconds = 30;
    public static int coopInviteRadiusBlocks = 30;
    public static boolean coopStreakCountsForBoth = true;
    public static boolean enablePrestigeTitles = true;
    public static boolean enableSpire = true;
    public static boolean enableMonthlyLeaderboardReset = false;
    /**
     * Read and written as an opaque string; nothing here parses or checks its format.
     */
    public static String lastLeaderboardReset = "none";

    /**
     * All service prices are raised to at least 0. priceDraftReroll is additionally capped at
     * 1,000,000.
     */
    public static int priceMaxIVs = 5000;
    public static int priceResetEVs = 1000;
    public static int priceShinyfy = 25000;
    public static int priceMysteryBox = 250;
    public static boolean enableDraftRerolls = true;
    public static int priceDraftReroll = 50;

    /**
     * Each point setting in this group is raised to at least 0 by validate.
     */
    public static int pointsBaseReward = 15;
    public static int pointsPerTenLevels = 15;
    public static int pointsLevel100Bonus = 0;
    public static boolean enableStreakPointBonus = true;
    public static int streakBonusPercentPerFiveWins = 10;
    public static int streakBonusMaxPercent = 50;

    public static boolean enableStandardPoints = true;
    public static boolean enableCoopPoints = true;
    public static boolean enableMasterPoints = true;
    public static boolean enableDraftPoints = true;
    public static boolean enableSpirePoints = true;

    public static boolean announceStreaks = true;
    /**
     * streakAnnounceInterval and epicStreakThreshold are both raised to at least 1 by validate.
     */
    public static int streakAnnounceInterval = 5;
    public static int epicStreakThreshold = 15;
    public static String streakMessage = "{player} reached a {streak} win streak!";
    public static String streakMessageEpic = ">>> {player} is dominating the arena ({streak} win streak) <<<!";

    /**
     * Gson serializes this class by field name, so these names are the JSON keys in the shopItems
     * array. validate removes an entry whose id fails isValidIdentifier, whose name is null, whose
     * price is negative or whose quantity is zero or less. A null category becomes "misc".
     */
    public static class ShopItem {
        public String id;
        public String name;
        public String texture;
        public int price;
        public int quantity;
        public String category;

        public ShopItem(String id, String name, String texture, int price, int quantity, String category) {
            this.id = id; this.name = name; this.texture = texture; this.price = price; this.quantity = quantity; this.category = category;
        }
    }

    /**
     * Field names double as JSON keys in gachaRewards. validate drops an entry whose weight or
     * minQty is zero or less, and raises maxQty to at least minQty.
     */
    public static class GachaReward {
        public String id;
        public String name;
        public int weight;
        public int minQty;
        public int maxQty;

        public GachaReward(String id, String name, int weight, int minQty, int maxQty) {
            this.id = id; this.name = name; this.weight = weight; this.minQty = minQty; this.maxQty = maxQty;
        }
    }

    /**
     * Same shape and the same validate rules as GachaReward. It is a separate type so each list
     * deserializes through its own TypeToken.
     */
    public static class MasterReward {
        public String id;
        public String name;
        public int weight;
        public int minQty;
        public int maxQty;

        public MasterReward(String id, String name, int weight, int minQty, int maxQty) {
            this.id = id; this.name = name; this.weight = weight; this.minQty = minQty; this.maxQty = maxQty;
        }
    }

    /**
     * applyJson replaces this list object with a fresh one from Gson rather than filling it, so a
     * reference captured before a load keeps the old contents.
     */
    public static List<ShopItem> shopItems = new ArrayList<>();
    public static List<GachaReward> gachaRewards = new ArrayList<>();

    static {
        // Runs once at class initialization, before any load. A file that has a gachaRewards key
        // replaces this whole list, so these defaults are never merged with entries from the file.
        gachaRewards.add(new GachaReward("cobblemon:master_ball", "Master Ball", 2, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:life_orb", "Life Orb", 3, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:ability_patch", "Ability Patch", 5, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:lucky_egg", "Lucky Egg", 20, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:rare_candy", "Rare Candy", 50, 1, 2));
        gachaRewards.add(new GachaReward("cobblemon:fire_stone", "Fire Stone", 10, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:water_stone", "Water Stone", 10, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:thunder_stone", "Thunder Stone", 10, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:leaf_stone", "Leaf Stone", 10, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:zinc", "Zinc", 10, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:calcium", "Calcium", 10, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:iron", "Iron", 10, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:carbos", "Carbos", 10, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:protein", "Protein", 10, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:hp_up", "HP Up", 10, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:exp_candy_l", "Exp. Candy L", 100, 1, 2));
        gachaRewards.add(new GachaReward("cobblemon:max_revive", "Max Revive", 70, 1, 1));
        gachaRewards.add(new GachaReward("cobblemon:max_potion", "Max Potion", 100, 1, 2));
        gachaRewards.add(new GachaReward("cobblemon:great_ball", "Great Ball", 200, 1, 4));
        gachaRewards.add(new GachaReward("cobblemon:super_potion", "Super Potion", 150, 1, 3));
        gachaRewards.add(new GachaReward("cobblemon:poke_ball", "Poké Ball", 100, 1, 3));
        gachaRewards.add(new GachaReward("cobblemon:potion", "Potion", 100, 1, 3));

        // In every default entry the texture equals the id. The categories use four of the six tab
        // names, with no defaults under "services" or "gacha".
        shopItems.add(new ShopItem("cobblemon:poke_ball", "Poké Ball", "cobblemon:poke_ball", 50, 5, "pokeballs"));
        shopItems.add(new ShopItem("cobblemon:great_ball", "Great Ball", "cobblemon:great_ball", 100, 5, "pokeballs"));
        shopItems.add(new ShopItem("cobblemon:ultra_ball", "Ultra Ball", "cobblemon:ultra_ball", 200, 5, "pokeballs"));
        shopItems.add(new ShopItem("cobblemon:premier_ball", "Premier Ball", "cobblemon:premier_ball", 250, 5, "pokeballs"));
        shopItems.add(new ShopItem("cobblemon:heal_ball", "Heal Ball", "cobblemon:heal_ball", 150, 5, "pokeballs"));
        shopItems.add(new ShopItem("cobblemon:net_ball", "Net Ball", "cobblemon:net_ball", 150, 5, "pokeballs"));
        shopItems.add(new ShopItem("cobblemon:nest_ball", "Nest Ball", "cobblemon:nest_ball", 150, 5, "pokeballs"));
        shopItems.add(new ShopItem("cobblemon:dive_ball", "Dive Ball", "cobblemon:dive_ball", 150, 5, "pokeballs"));
        shopItems.add(new ShopItem("cobblemon:dusk_ball", "Dusk Ball", "cobblemon:dusk_ball", 150, 5, "pokeballs"));
        shopItems.add(new ShopItem("cobblemon:timer_ball", "Timer Ball", "cobblemon:timer_ball", 200, 5, "pokeballs"));
        shopItems.add(new ShopItem("cobblemon:quick_ball", "Quick Ball", "cobblemon:quick_ball", 250, 5, "pokeballs"));
        shopItems.add(new ShopItem("cobblemon:luxury_ball", "Luxury Ball", "cobblemon:luxury_ball", 300, 5, "pokeballs"));

        shopItems.add(new ShopItem("cobblemon:potion", "Potion", "cobblemon:potion", 20, 5, "medicine"));
        shopItems.add(new ShopItem("cobblemon:super_potion", "Super Potion", "cobblemon:super_potion", 60, 5, "medicine"));
        shopItems.add(new ShopItem("cobblemon:hyper_potion", "Hyper Potion", "cobblemon:hyper_potion", 120, 5, "medicine"));
        shopItems.add(new ShopItem("cobblemon:max_potion", "Max Potion", "cobblemon:max_potion", 100, 1, "medicine"));
        shopItems.add(new ShopItem("cobblemon:full_restore", "Full Restore", "cobblemon:full_restore", 150, 1, "medicine"));
        shopItems.add(new ShopItem("cobblemon:revive", "Revive", "cobblemon:revive", 150, 1, "medicine"));
        shopItems.add(new ShopItem("cobblemon:max_revive", "Max Revive", "cobblemon:max_revive", 250, 1, "medicine"));
        shopItems.add(new ShopItem("cobblemon:full_heal", "Full Heal", "cobblemon:full_heal", 60, 1, "medicine"));
        shopItems.add(new ShopItem("cobblemon:ether", "Ether", "cobblemon:ether", 100, 1, "medicine"));
        shopItems.add(new ShopItem("cobblemon:max_ether", "Max Ether", "cobblemon:max_ether", 200, 1, "medicine"));
        shopItems.add(new ShopItem("cobblemon:elixir", "Elixir", "cobblemon:elixir", 200, 1, "medicine"));
        shopItems.add(new ShopItem("cobblemon:max_elixir", "Max Elixir", "cobblemon:max_elixir", 350, 1, "medicine"));

        shopItems.add(new ShopItem("cobblemon:fire_stone", "Fire Stone", "cobblemon:fire_stone", 200, 1, "evolution"));
        shopItems.add(new ShopItem("cobblemon:water_stone", "Water Stone", "cobblemon:water_stone", 200, 1, "evolution"));
        shopItems.add(new ShopItem("cobblemon:thunder_stone", "Thunder Stone", "cobblemon:thunder_stone", 200, 1, "evolution"));
        shopItems.add(new ShopItem("cobblemon:leaf_stone", "Leaf Stone", "cobblemon:leaf_stone", 200, 1, "evolution"));
        shopItems.add(new ShopItem("cobblemon:moon_stone", "Moon Stone", "cobblemon:moon_stone", 200, 1, "evolution"));
        shopItems.add(new ShopItem("cobblemon:sun_stone", "Sun Stone", "cobblemon:sun_stone", 200, 1, "evolution"));
        shopItems.add(new ShopItem("cobblemon:shiny_stone", "Shiny Stone", "cobblemon:shiny_stone", 200, 1, "evolution"));
        shopItems.add(new ShopItem("cobblemon:dusk_stone", "Dusk Stone", "cobblemon:dusk_stone", 200, 1, "evolution"));
        shopItems.add(new ShopItem("cobblemon:dawn_stone", "Dawn Stone", "cobblemon:dawn_stone", 200, 1, "evolution"));
        shopItems.add(new ShopItem("cobblemon:ice_stone", "Ice Stone", "cobblemon:ice_stone", 200, 1, "evolution"));
        shopItems.add(new ShopItem("cobblemon:oval_stone", "Oval Stone", "cobblemon:oval_stone", 200, 1, "evolution"));
        shopItems.add(new ShopItem("cobblemon:everstone", "Everstone", "cobblemon:everstone", 100, 1, "evolution"));

        shopItems.add(new ShopItem("cobblemon:rare_candy", "Rare Candy", "cobblemon:rare_candy", 300, 1, "misc"));
        shopItems.add(new ShopItem("cobblemon:exp_candy_xs", "Exp. Candy XS", "cobblemon:exp_candy_xs", 10, 1, "misc"));
        shopItems.add(new ShopItem("cobblemon:exp_candy_s", "Exp. Candy S", "cobblemon:exp_candy_s", 25, 1, "misc"));
        shopItems.add(new ShopItem("cobblemon:exp_candy_m", "Exp. Candy M", "cobblemon:exp_candy_m", 50, 1, "misc"));
        shopItems.add(new ShopItem("cobblemon:exp_candy_l", "Exp. Candy L", "cobblemon:exp_candy_l", 100, 1, "misc"));
        shopItems.add(new ShopItem("cobblemon:exp_candy_xl", "Exp. Candy XL", "cobblemon:exp_candy_xl", 200, 1, "misc"));
        
        shopItems.add(new ShopItem("cobblemon:hp_up", "HP Up", "cobblemon:hp_up", 400, 1, "misc"));
        shopItems.add(new ShopItem("cobblemon:protein", "Protein", "cobblemon:protein", 400, 1, "misc"));
        shopItems.add(new ShopItem("cobblemon:iron", "Iron", "cobblemon:iron", 400, 1, "misc"));
        shopItems.add(new ShopItem("cobblemon:calcium", "Calcium", "cobblemon:calcium", 400, 1, "misc"));
        shopItems.add(new ShopItem("cobblemon:zinc", "Zinc", "cobblemon:zinc", 400, 1, "misc"));
        shopItems.add(new ShopItem("cobblemon:carbos", "Carbos", "cobblemon:carbos", 400, 1, "misc"));
    }

    /**
     * Declared after the first static block. Java runs field initializers and static blocks in
     * textual order, so this list exists before the block below fills it.
     */
    public static List<MasterReward> masterRareRewards = new ArrayList<>();

    static {
        masterRareRewards.add(new MasterReward("cobblemon:ability_patch", "Ability Patch", 10, 1, 1));
        masterRareRewards.add(new MasterReward("cobblemon:master_ball", "Master Ball", 5, 1, 1));
        masterRareRewards.add(new MasterReward("cobblemon:bottle_cap_gold", "Gold Bottle Cap", 15, 1, 2));
        masterRareRewards.add(new MasterReward("cobblemon:choice_scarf", "Choice Scarf", 20, 1, 1));
        masterRareRewards.add(new MasterReward("cobblemon:choice_specs", "Choice Specs", 20, 1, 1));
        masterRareRewards.add(new MasterReward("cobblemon:choice_band", "Choice Band", 20, 1, 1));
        masterRareRewards.add(new MasterReward("cobblemon:assault_vest", "Assault Vest", 20, 1, 1));
        masterRareRewards.add(new MasterReward("cobblemon:rocky_helmet", "Rocky Helmet", 20, 1, 1));
    }

    /**
     * Returns the price unchanged unless both streak toggles are on. Otherwise it takes 5% per
     * full five wins, capped at 25%. Example: streak 12 gives 12/5=2, so 10%, and a price of 250
     * loses 25 and becomes 225. Streak 37 gives 35%, capped to 25%. A negative streak such as -7
     * gives -5% and returns the original price.
     */
    public static int getDiscountedPrice(int originalPrice, int streak) {
        if (!enableStreakDiscounts || !enableStreaks) return originalPrice;
        // Integer division drops the remainder, so streaks 0 to 4 give 0%, which the check below
        // turns into no discount.
        int discountPercent = (streak / 5) * 5;
        if (discountPercent > 25) discountPercent = 25;
        if (discountPercent <= 0) return originalPrice;
        
        // The product is computed in long so a large price times 25 cannot overflow int. Division
        // truncates: a price of 99 at 5% gives 495/100 = 4, so the result is 95.
        long discount = (long) originalPrice * discountPercent / 100;
        return originalPrice - (int) discount;
    }

    /**
     * Returns save's result, so true means the file was written. A missing file is created from
     * validated defaults. An unreadable one is logged and left untouched, with save blocked until
     * a later load succeeds.
     */
    public static boolean load() {
        File configFile = Storage.CONFIG_FILE;
        // With no file there is nothing to parse, so the defaults are clamped and written out as a
        // complete commented file.
        if (!configFile.exists()) {
            validate();
            readable = true;
            return save();
        }

        // Lands in the catch on any exception: an IO error, malformed JSON, a root that is not an
        // object (getAsJsonObject throws), or a bad value that applyJson rolled back and rethrew.
        try (FileReader reader = new FileReader(configFile)) {
            applyJson(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (Exception e) {
            CobbleChallengeMod.LOGGER.error(
                    "Failed to load CobbleChallenge config; existing settings and file retained!", e);
            // Blocks every later save, so the user's broken file is not replaced by defaults or
            // partly applied values.
            readable = false;
            return false;
        }
        // A successful load always rewrites the file. Missing keys and comment entries get filled
        // in, and clamped values reach disk: a file with historyLimit 500 is saved back with 100.
        readable = true;
        return save();
    }

    /**
     * Applies every recognized key onto the static fields, all or nothing. Any RuntimeException,
     * whether from a wrongly typed value, a Gson list error or validate, restores every public
     * static field and is rethrown to load.
     */
    private static void applyJson(JsonObject json) {
        // A LinkedHashMap keeps the restore order the same as the snapshot order.
        Map<Field, JsonElement> previous = new LinkedHashMap<>();
        try {
            // getFields returns only public members, so the private GSON and readable fields are
            // never snapshotted or restored. Each value is stored as a freshly built JSON tree, so
            // later in-place edits such as clearing a list cannot alter the saved copy.
            for (Field field : CobbleChallengeConfig.class.getFields()) {
                if (Modifier.isStatic(field.getModifiers())
                        && !Modifier.isFinal(field.getModifiers())) {
                    previous.put(field,
                            GSON.toJsonTree(field.get(null), field.getGenericType()));
                }
            }
        } catch (IllegalAccessException impossible) {
            // The fields come from this class's own public members, so reading them cannot be
            // denied.
            throw new IllegalStateException("Cannot preserve current settings", impossible);
        }
        try {
            // Each value is assigned only when its key is present, otherwise the field keeps its
            // current value. A value of the wrong type throws: "historyLimit": "ten" makes
            // getAsInt throw NumberFormatException, which triggers the rollback.
            if (json.has("enableShop")) enableShop = json.get("enableShop").getAsBoolean();
            if (json.has("enableWeeklyChallenge")) enableWeeklyChallenge = json.get("enableWeeklyChallenge").getAsBoolean();
            if (json.has("enableTrainerStyles")) enableTrainerStyles = json.get("enableTrainerStyles").getAsBoolean();
            if (json.has("enableBattleHistory")) enableBattleHistory = json.get("enableBattleHistory").getAsBoolean();
            if (json.has("enableSpirePerks")) enableSpirePerks = json.get("enableSpirePerks").getAsBoolean();
            if (json.has("historyLimit")) historyLimit = json.get("historyLimit").getAsInt();
            // The result is true when the key is absent, so reloading a file without these keys
            // turns a previously false setting back on.
            enableRelicCoinRewards = !json.has("enableRelicCoinRewards")
                    || json.get("enableRelicCoinRewards").getAsBoolean();
            relicCoinsFromNormalBattles = !json.has("relicCoinsFromNormalBattles")
                    || json.get("relicCoinsFromNormalBattles").getAsBoolean();
            relicCoinsFromDraftBattles = !json.has("relicCoinsFromDraftBattles")
                    || json.get("relicCoinsFromDraftBattles").getAsBoolean();
            relicCoinsFromWinStreaks = !json.has("relicCoinsFromWinStreaks")
                    || json.get("relicCoinsFromWinStreaks").getAsBoolean();
            if (json.has("enableStreaks")) enableStreaks = json.get("enableStreaks").getAsBoolean();
            if (json.has("enableStreakDiscounts")) enableStreakDiscounts = json.get("enableStreakDiscounts").getAsBoolean();
            if (json.has("enableCommandShop")) enableCommandShop = json.get("enableCommandShop").getAsBoolean();
            // The list is cleared before the value is checked to be an array. A non-array value
            // therefore throws after the clear, and the rollback is what brings the old tabs back.
            if (json.has("enabledShopTabs")) {
                enabledShopTabs.clear();
                for (JsonElement e : json.get("enabledShopTabs").getAsJsonArray()) enabledShopTabs.add(e.getAsString());
            }
            if (json.has("enableMegaShowdown")) enableMegaShowdown = json.get("enableMegaShowdown").getAsBoolean();
            if (json.has("enableSpire")) enableSpire = json.get("enableSpire").getAsBoolean();

            if (json.has("enableGlobalAnnouncements")) enableGlobalAnnouncements = json.get("enableGlobalAnnouncements").getAsBoolean();
            if (json.has("gachaAnnounceWeightThreshold")) gachaAnnounceWeightThreshold = json.get("gachaAnnounceWeightThreshold").getAsInt();
            if (json.has("announceGacha")) announceGacha = json.get("announceGacha").getAsBoolean();
            if (json.has("gachaAnnounceMessage")) gachaAnnounceMessage = json.get("gachaAnnounceMessage").getAsString();
            if (json.has("announceLeaderboard")) announceLeaderboard = json.get("announceLeaderboard").getAsBoolean();
            if (json.has("leaderboardAnnounceMessage")) leaderboardAnnounceMessage = json.get("leaderboardAnnounceMessage").getAsString();
            if (json.has("leaderboardAnnounceLevels")) {
                leaderboardAnnounceLevels.clear();
                for (JsonElement e : json.get("leaderboardAnnounceLevels").getAsJsonArray()) leaderboardAnnounceLevels.add(e.getAsInt());
            }
            if (json.has("announcementDisplayTicks")) announcementDisplayTicks = json.get("announcementDisplayTicks").getAsInt();
            if (json.has("announceDraftVictory")) announceDraftVictory = json.get("announceDraftVictory").getAsBoolean();
            if (json.has("draftVictoryMessage")) draftVictoryMessage = json.get("draftVictoryMessage").getAsString();

            if (json.has("enableMonthlyLeaderboardReset")) enableMonthlyLeaderboardReset = json.get("enableMonthlyLeaderboardReset").getAsBoolean();
            if (json.has("lastLeaderboardReset")) lastLeaderboardReset = json.get("lastLeaderboardReset").getAsString();

            if (json.has("priceMaxIVs")) priceMaxIVs = json.get("priceMaxIVs").getAsInt();
            if (json.has("priceResetEVs")) priceResetEVs = json.get("priceResetEVs").getAsInt();
            if (json.has("priceShinyfy")) priceShinyfy = json.get("priceShinyfy").getAsInt();
            if (json.has("priceMysteryBox")) priceMysteryBox = json.get("priceMysteryBox").getAsInt();
            if (json.has("enableDraftRerolls")) enableDraftRerolls = json.get("enableDraftRerolls").getAsBoolean();
            if (json.has("priceDraftReroll")) priceDraftReroll = json.get("priceDraftReroll").getAsInt();
            
            if (json.has("pointsBaseReward")) pointsBaseReward = json.get("pointsBaseReward").getAsInt();
            if (json.has("pointsPerTenLevels")) pointsPerTenLevels = json.get("pointsPerTenLevels").getAsInt();
            if (json.has("pointsLevel100Bonus")) pointsLevel100Bonus = json.get("pointsLevel100Bonus").getAsInt();
            if (json.has("enableStreakPointBonus")) enableStreakPointBonus = json.get("enableStreakPointBonus").getAsBoolean();
            if (json.has("streakBonusPercentPerFiveWins")) streakBonusPercentPerFiveWins = json.get("streakBonusPercentPerFiveWins").getAsInt();
            if (json.has("streakBonusMaxPercent")) streakBonusMaxPercent = json.get("streakBonusMaxPercent").getAsInt();
            
            if (json.has("enableStandardPoints")) enableStandardPoints = json.get("enableStandardPoints").getAsBoolean();
            if (json.has("enableCoopPoints")) enableCoopPoints = json.get("enableCoopPoints").getAsBoolean();
            if (json.has("enableMasterPoints")) enableMasterPoints = json.get("enableMasterPoints").getAsBoolean();
            if (json.has("enableDraftPoints")) enableDraftPoints = json.get("enableDraftPoints").getAsBoolean();
            if (json.has("enableSpirePoints")) enableSpirePoints = json.get("enableSpirePoints").getAsBoolean();
            
            if (json.has("announceStreaks")) announceStreaks = json.get("announceStreaks").getAsBoolean();
            if (json.has("streakAnnounceInterval")) streakAnnounceInterval = json.get("streakAnnounceInterval").getAsInt();
            if (json.has("epicStreakThreshold")) epicStreakThreshold = json.get("epicStreakThreshold").getAsInt();
            if (json.has("streakMessage")) streakMessage = json.get("streakMessage").getAsString();
            if (json.has("streakMessageEpic")) streakMessageEpic = json.get("streakMessageEpic").getAsString();
            // A JSON null here makes Gson return null, and validate then replaces it with an empty
            // list. Malformed entries throw and roll everything back.
            if (json.has("shopItems")) shopItems = GSON.fromJson(json.get("shopItems"), new TypeToken<List<ShopItem>>(){}.getType());
            if (json.has("gachaRewards")) gachaRewards = GSON.fromJson(json.get("gachaRewards"), new TypeToken<List<GachaReward>>(){}.getType());
            
            if (json.has("enableMasterEvent")) enableMasterEvent = json.get("enableMasterEvent").getAsBoolean();
            if (json.has("masterSpawnChanceBase")) masterSpawnChanceBase = json.get("masterSpawnChanceBase").getAsDouble();
            if (json.has("masterSpawnChanceMultiplier")) masterSpawnChanceMultiplier = json.get("masterSpawnChanceMultiplier").getAsDouble();
            if (json.has("masterVictoryHpLossPercentage")) masterVictoryHpLossPercentage = json.get("masterVictoryHpLossPercentage").getAsInt();
            if (json.has("masterPointsPerVictory")) masterPointsPerVictory = json.get("masterPointsPerVictory").getAsInt();
            if (json.has("masterGlobalCooldownMinutes")) masterGlobalCooldownMinutes = json.get("masterGlobalCooldownMinutes").getAsInt();
            if (json.has("masterEventDurationMinutes")) masterEventDurationMinutes = json.get("masterEventDurationMinutes").getAsInt();
            if (json.has("masterAnnouncementMessage")) masterAnnouncementMessage = json.get("masterAnnouncementMessage").getAsString();
            if (json.has("masterNumRareRewards")) masterNumRareRewards = json.get("masterNumRareRewards").getAsInt();
            if (json.has("masterPointsDefeatReward")) masterPointsDefeatReward = json.get("masterPointsDefeatReward").getAsInt();
            if (json.has("enableNpcDialogue")) enableNpcDialogue = json.get("enableNpcDialogue").getAsBoolean();
            if (json.has("masterDialogues")) {
                masterDialogues.clear();
                for (JsonElement e : json.get("masterDialogues").getAsJsonArray()) masterDialogues.add(e.getAsString());
            }
            // Replaces the whole rare reward pool; it is read in the same way as shopItems and
            // gachaRewards.
            if (json.has("masterRareRewards")) masterRareRewards = GSON.fromJson(json.get("masterRareRewards"), new TypeToken<List<MasterReward>>(){}.getType());

            if (json.has("enableCoop")) enableCoop = json.get("enableCoop").getAsBoolean();
            if (json.has("coopInviteExpirySeconds")) coopInviteExpirySeconds = json.get("coopInviteExpirySeconds").getAsInt();
            if (json.has("coopInviteRadiusBlocks")) coopInviteRadiusBlocks = json.get("coopInviteRadiusBlocks").getAsInt();
            if (json.has("coopStreakCountsForBoth")) coopStreakCountsForBoth = json.get("coopStreakCountsForBoth").getAsBoolean();

            if (json.has("enablePrestigeTitles")) enablePrestigeTitles = json.get("enablePrestigeTitles").getAsBoolean();
            // validate runs inside the try so its clamps apply only after every key has been read,
            // and any exception it throws is rolled back like a parse failure.
            validate();
        } catch (RuntimeException failure) {
            try {
                for (Map.Entry<Field, JsonElement> entry : previous.entrySet()) {
                    Field field = entry.getKey();
                    // Each field gets a new object rebuilt from its snapshot tree. Lists that were
                    // cleared in place are swapped for new list instances holding the old entries.
                    field.set(null, GSON.fromJson(entry.getValue(), field.getGenericType()));
                }
            } catch (IllegalAccessException impossible) {
                throw new IllegalStateException("Cannot restore previous settings",
                        impossible);
            }
            // Rethrown so load logs the failure and marks the file unreadable.
            throw failure;
        }
    }

    /**
     * Rebuilds the whole file from current field values, so hand edits to the comment entries or
     * unknown keys are lost on each save. Returns false without writing when the last load failed.
     */
    public static boolean save() {
        if (!readable) return false;
        File configFile = Storage.CONFIG_FILE;
        JsonObject json = new JsonObject();
        
        // The "_comment_" keys are only for people editing the file. applyJson never asks for
        // them, so they have no effect when read back.
        json.addProperty("_comment_SECTION_1", "=== 1. GENERAL & SHOP TOGGLES ===");
        json.addProperty("_comment_enableShop", "If true, enables the Point Shop UI and currency system.");
        json.addProperty("enableShop", enableShop);
        json.addProperty("enableWeeklyChallenge", enableWeeklyChallenge);
        json.addProperty("enableTrainerStyles", enableTrainerStyles);
        json.addProperty("enableBattleHistory", enableBattleHistory);
        json.addProperty("enableSpirePerks", enableSpirePerks);
        json.addProperty("historyLimit", historyLimit);
        json.addProperty("_comment_relicCoins",
                "Master switch for battle and win streak Relic Coins only. Other rewards, points, shop "
                        + "and configured loot pools are unchanged. Per-source switches apply only when this is true.");
        json.addProperty("enableRelicCoinRewards", enableRelicCoinRewards);
        json.addProperty("relicCoinsFromNormalBattles", relicCoinsFromNormalBattles);
        json.addProperty("relicCoinsFromDraftBattles", relicCoinsFromDraftBattles);
        json.addProperty("relicCoinsFromWinStreaks", relicCoinsFromWinStreaks);
        json.addProperty("_comment_enableStreaks", "If true, enables win streak tracking for consecutive victories.");
        json.addProperty("enableStreaks", enableStreaks);
        json.addProperty("_comment_enableStreakDiscounts", "If true, players earn progressive shop discounts (+5% per 5 wins, up to 25% max) based on active streak.");
        json.addProperty("enableStreakDiscounts", enableStreakDiscounts);
        json.addProperty("_comment_enableCommandShop", "If true, players can open the shop directly anywhere using '/challenger shop'. If false, requires NPC interaction.");
        json.addProperty("enableCommandShop", enableCommandShop);
        json.addProperty("_comment_enabledShopTabs", "Active shop categories. Allowed values: 'pokeballs', 'medicine', 'evolution', 'misc', 'services', 'gacha'.");
        // String and integer lists are copied into JsonArray element by element, while the object
        // lists further down go through GSON.toJsonTree.
        JsonArray tabsArray = new JsonArray();
        for (String tab : enabledShopTabs) tabsArray.add(tab);
        json.add("enabledShopTabs", tabsArray);

        json.addProperty("_comment_SECTION_2", "=== 2. MEGA SHOWDOWN INTEGRATION ===");
        json.addProperty("_comment_enableMegaShowdown", "If true, high-level trainer NPCs will utilize Mega Evolution, Z-Moves, Terastallization, and Dynamax (Requires Mega Showdown mod).");
        json.addProperty("enableMegaShowdown", enableMegaShowdown);

        // Written without a neighbouring comment entry, unlike most toggles.
        json.addProperty("enableSpire", enableSpire);

        json.addProperty("_comment_SECTION_3", "=== 3. GLOBAL ANNOUNCEMENTS & BROADCASTS ===");
        json.addProperty("_comment_enableGlobalAnnouncements", "If true, high-impact events (rare gacha wins, leaderboard records, boss events) display animated on-screen title announcements.");
        json.addProperty("enableGlobalAnnouncements", enableGlobalAnnouncements);
        
        json.addProperty("_comment_gachaAnnounceWeightThreshold", "Items in Mystery Box pool with weight less than or equal to this threshold trigger a server-wide announcement.");
        json.addProperty("gachaAnnounceWeightThreshold", gachaAnnounceWeightThreshold);
        json.addProperty("_comment_announceGacha", "Broadcast rare Mystery Box gacha rewards on-screen to all players.");
        json.addProperty("announceGacha", announceGacha);
        json.addProperty("_comment_gachaAnnounceMessage", "On-screen message format for rare gacha rewards. Placeholders: {player}, {item}.");
        json.addProperty("gachaAnnounceMessage", gachaAnnounceMessage);
        
        json.addProperty("_comment_announceLeaderboard", "Broadcast when a player reaches a new streak record on the leaderboard.");
        json.addProperty("announceLeaderboard", announceLeaderboard);
        json.addProperty("_comment_leaderboardAnnounceMessage", "Message format for streak record announcements. Placeholders: {player}, {streak}, {level}.");
        json.addProperty("leaderboardAnnounceMessage", leaderboardAnnounceMessage);
        json.addProperty("_comment_leaderboardAnnounceLevels", "List of streak milestone levels that trigger a record announcement.");
        JsonArray lvls = new JsonArray();
        for (Integer l : leaderboardAnnounceLevels) lvls.add(l);
        json.add("leaderboardAnnounceLevels", lvls);
        
        json.addProperty("_comment_announcementDisplayTicks", "On-screen title display duration in game ticks (20 ticks = 1 second, 120 ticks = 6 seconds).");
        json.addProperty("announcementDisplayTicks", announcementDisplayTicks);
        json.addProperty("_comment_announceDraftVictory", "Broadcast on-screen when a player completes a Draft challenge.");
        json.addProperty("announceDraftVictory", announceDraftVictory);
        json.addProperty("_comment_draftVictoryMessage", "Message format for Draft victory announcement. Placeholders: {player}.");
        json.addProperty("draftVictoryMessage", draftVictoryMessage);

        json.addProperty("_comment_announceStreaks", "If true, send server chat broadcasts when players reach streak milestones.");
        json.addProperty("announceStreaks", announceStreaks);
        json.addProperty("_comment_streakAnnounceInterval", "Frequency of chat streak broadcasts (e.g. 5 means every 5 wins).");
        json.addProperty("streakAnnounceInterval", streakAnnounceInterval);
        json.addProperty("_comment_epicStreakThreshold", "Streak count threshold to trigger the epic streak message format instead of standard.");
        json.addProperty("epicStreakThreshold", epicStreakThreshold);
        json.addProperty("_comment_streakMessage", "Standard chat broadcast message for streak milestones. Placeholders: {player}, {streak}.");
        json.addProperty("streakMessage", streakMessage);
        json.addProperty("_comment_streakMessageEpic", "Epic chat broadcast message for high streak milestones. Placeholders: {player}, {streak}.");
        json.addProperty("streakMessageEpic", streakMessageEpic);
        
        json.addProperty("_comment_SECTION_4", "=== 4. LEADERBOARD & AUTOMATIC RESETS ===");
        json.addProperty("_comment_enableMonthlyLeaderboardReset", "If true, the streak leaderboard automatically resets on the 1st of every month.");
        json.addProperty("enableMonthlyLeaderboardReset", enableMonthlyLeaderboardReset);
        json.addProperty("_comment_lastLeaderboardReset", "Internal string tracking the month of the last automated reset (e.g. '2026-08' or 'none').");
        json.addProperty("lastLeaderboardReset", lastLeaderboardReset);

        json.addProperty("_comment_SECTION_5", "=== 5. SERVICE PRICES & MYSTERY BOX ===");
        json.addProperty("_comment_servicePrices", "Point costs for special shop services and Mystery Box. Subject to active streak discounts if enabled.");
        json.addProperty("priceMaxIVs", priceMaxIVs);
        json.addProperty("priceResetEVs", priceResetEVs);
        json.addProperty("priceShinyfy", priceShinyfy);
        json.addProperty("priceMysteryBox", priceMysteryBox);
        json.addProperty("enableDraftRerolls", enableDraftRerolls);
        json.addProperty("priceDraftReroll", priceDraftReroll);

        json.addProperty("_comment_SECTION_6", "=== 6. POINT REWARDS & FORMULAS ===");
        json.addProperty("_comment_pointRewards", "Point calculation formula: Reward = pointsBaseReward + ((level - 10) / 10) * pointsPerTenLevels. Level 100 adds pointsLevel100Bonus.");
        json.addProperty("pointsBaseReward", pointsBaseReward);
        json.addProperty("pointsPerTenLevels", pointsPerTenLevels);
        json.addProperty("pointsLevel100Bonus", pointsLevel100Bonus);
        json.addProperty("_comment_streakPointBonus", "If true, active win streaks grant bonus points (+streakBonusPercentPerFiveWins% per 5 wins, capped at streakBonusMaxPercent%).");
        json.addProperty("enableStreakPointBonus", enableStreakPointBonus);
        json.addProperty("streakBonusPercentPerFiveWins", streakBonusPercentPerFiveWins);
        json.addProperty("streakBonusMaxPercent", streakBonusMaxPercent);

        json.addProperty("_comment_SECTION_7", "=== 7. PER-GAME-MODE POINT REWARD TOGGLES ===");
        json.addProperty("_comment_perModePoints", "Enable or disable Challenge Point earnings individually for each game mode.");
        json.addProperty("enableStandardPoints", enableStandardPoints);
        json.addProperty("enableCoopPoints", enableCoopPoints);
        json.addProperty("enableMasterPoints", enableMasterPoints);
        json.addProperty("enableDraftPoints", enableDraftPoints);
        json.addProperty("enableSpirePoints", enableSpirePoints);

        json.addProperty("_comment_SECTION_8", "=== 8. MASTER OF CHALLENGES BOSS EVENT ===");
        json.addProperty("_comment_masterEvent", "World Boss event configuration. Master Boss spawns on streak milestones with shared health across all players.");
        json.addProperty("enableMasterEvent", enableMasterEvent);
        json.addProperty("_comment_masterSpawnChanceBase", "Base percentage chance to spawn Master Boss upon reaching a streak milestone.");
        json.addProperty("masterSpawnChanceBase", masterSpawnChanceBase);
        json.addProperty("_comment_masterSpawnChanceMultiplier", "Additional spawn percentage chance added per 5 streak wins (e.g. streak 10 = +1.0%).");
        json.addProperty("masterSpawnChanceMultiplier", masterSpawnChanceMultiplier); 
        json.addProperty("_comment_masterVictoryHpLossPercentage", "Percentage of Boss HP depleted by each player victory (e.g. 10 = 10 wins needed to defeat).");
        json.addProperty("masterVictoryHpLossPercentage", masterVictoryHpLossPercentage);
        json.addProperty("_comment_masterPointsPerVictory", "Challenge Points awarded per victory against the Master Boss.");
        json.addProperty("masterPointsPerVictory", masterPointsPerVictory);
        json.addProperty("_comment_masterGlobalCooldownMinutes", "Global cooldown in minutes between Master Boss spawn events.");
        json.addProperty("masterGlobalCooldownMinutes", masterGlobalCooldownMinutes);
        json.addProperty("_comment_masterEventDurationMinutes", "Active duration in minutes before an undefeated Master Boss despawns.");
        json.addProperty("masterEventDurationMinutes", masterEventDurationMinutes);
        json.addProperty("_comment_masterAnnouncementMessage", "Server announcement when Master Boss spawns. Placeholders: {player}, {streak}, {x}, {y}, {z}.");
        json.addProperty("masterAnnouncementMessage", masterAnnouncementMessage);
        json.addProperty("_comment_masterNumRareRewards", "Number of rare item rewards from masterRareRewards pool given to participants upon boss defeat.");
        json.addProperty("masterNumRareRewards", masterNumRareRewards);
        json.addProperty("_comment_masterPointsDefeatReward", "Bonus Challenge Points awarded to all participants when the Boss is fully defeated.");
        json.addProperty("masterPointsDefeatReward", masterPointsDefeatReward);
        json.addProperty("_comment_enableNpcDialogue", "If true, Master Boss speaks chat dialogue during battle.");
        json.addProperty("enableNpcDialogue", enableNpcDialogue);
        json.addProperty("_comment_masterDialogues", "List of dialogue lines randomly spoken by the Master Boss.");
        JsonArray dialogues = new JsonArray();
        for (String d : masterDialogues) dialogues.add(d);
        json.add("masterDialogues", dialogues);
        json.addProperty("_comment_masterRareRewards", "Pool of rare loot awarded when Master Boss is defeated. Fields: id (item ID), name (display name), weight (probability weight), minQty (min quantity), maxQty (max quantity).");
        // Written with the same field names that applyJson's TypeToken read expects, so the pool
        // round-trips.
        json.add("masterRareRewards", GSON.toJsonTree(masterRareRewards));

        json.addProperty("_comment_SECTION_9", "=== 9. CO-OP DOUBLE BATTLES ===");
        json.addProperty("_comment_coop", "Settings for 2-player Co-op Double Battles against boss trainers.");
        json.addProperty("enableCoop", enableCoop);
        json.addProperty("_comment_coopInviteExpirySeconds", "Time in seconds before a sent Co-op invite expires.");
        json.addProperty("coopInviteExpirySeconds", coopInviteExpirySeconds);
        json.addProperty("_comment_coopInviteRadiusBlocks", "Maximum block distance between two players to send or accept a Co-op invite.");
        json.addProperty("coopInviteRadiusBlocks", coopInviteRadiusBlocks);
        json.addProperty("_comment_coopStreakCountsForBoth", "If true, both players gain a win streak point upon winning a Co-op battle.");
        json.addProperty("coopStreakCountsForBoth", coopStreakCountsForBoth);

        json.addProperty("_comment_SECTION_10", "=== 10. PRESTIGE TITLES SYSTEM ===");
        json.addProperty("_comment_enablePrestigeTitles", "If true, displays custom player titles above nameplates based on streak achievements and leaderboard rank.");
        json.addProperty("enablePrestigeTitles", enablePrestigeTitles);

        json.addProperty("_comment_SECTION_11", "=== 11. SHOP ITEMS & GACHA LOOT POOLS ===");
        json.addProperty("_comment_shopItems", "Items sold in shop tabs (pokeballs, medicine, evolution, misc). Fields: id, name, texture, price, quantity, category.");
        // Both lists are written after validate has pruned them during load, so entries removed as
        // invalid do not reappear in the file.
        json.add("shopItems", GSON.toJsonTree(shopItems));
        json.addProperty("_comment_gachaRewards", "Loot pool for Mystery Boxes. Fields: id, name, weight (higher = more common), minQty, maxQty.");
        json.add("gachaRewards", GSON.toJsonTree(gachaRewards));

        // Whatever AtomicFileHelper.writeJson returns becomes save's result and, through load,
        // load's result.
        return AtomicFileHelper.writeJson(configFile, GSON, json,
                "CobbleChallenge config");
    }

    /**
     * Clamps and filters the fields in place. It runs before the first save when no file exists
     * and at the end of applyJson. Lists may be null here when Gson read a JSON null, so each list
     * is null-checked before use.
     */
    private static void validate() {
        // Example: 3 becomes 5 and 500 becomes 100.
        historyLimit = Math.max(5, Math.min(100, historyLimit));

        priceMaxIVs = Math.max(0, priceMaxIVs);
        priceResetEVs = Math.max(0, priceResetEVs);
        priceShinyfy = Math.max(0, priceShinyfy);
        priceMysteryBox = Math.max(0, priceMysteryBox);
        // Example: -20 becomes 0 and 2,000,000 becomes 1,000,000.
        priceDraftReroll = Math.max(0, Math.min(1_000_000, priceDraftReroll));

        pointsBaseReward = Math.max(0, pointsBaseReward);
        pointsPerTenLevels = Math.max(0, pointsPerTenLevels);
        pointsLevel100Bonus = Math.max(0, pointsLevel100Bonus);
        streakBonusPercentPerFiveWins = Math.max(0, streakBonusPercentPerFiveWins);
        streakBonusMaxPercent = Math.max(0, streakBonusMaxPercent);

        streakAnnounceInterval = Math.max(1, streakAnnounceInterval);
        epicStreakThreshold = Math.max(1, epicStreakThreshold);
        announcementDisplayTicks = Math.max(1, announcementDisplayTicks);
        gachaAnnounceWeightThreshold = Math.max(0, gachaAnnounceWeightThreshold);

        // Example: NaN becomes 1, 150 becomes 100 and -5 becomes 0.
        masterSpawnChanceBase =
                Double.isFinite(masterSpawnChanceBase)
                        ? Math.max(0, Math.min(100, masterSpawnChanceBase))
                        : 1;
        masterSpawnChanceMultiplier =
                Double.isFinite(masterSpawnChanceMultiplier)
                        ? Math.max(0, masterSpawnChanceMultiplier)
                        : 0.5;
        // Example: 0 becomes 1 and 250 becomes 100.
        masterVictoryHpLossPercentage = Math.max(1, Math.min(100, masterVictoryHpLossPercentage));
        masterPointsPerVictory = Math.max(0, masterPointsPerVictory);
        masterGlobalCooldownMinutes = Math.max(0, masterGlobalCooldownMinutes);
        masterEventDurationMinutes = Math.max(1, masterEventDurationMinutes);
        masterNumRareRewards = Math.max(0, masterNumRareRewards);
        masterPointsDefeatReward = Math.max(0, masterPointsDefeatReward);

        coopInviteExpirySeconds = Math.max(1, coopInviteExpirySeconds);
        coopInviteRadiusBlocks = Math.max(1, coopInviteRadiusBlocks);

        if (enabledShopTabs == null) enabledShopTabs = new ArrayList<>();
        // The match is exact and case-sensitive, so "Gacha" or "shop" is removed, as is any null
        // entry.
        enabledShopTabs.removeIf(t ->
                t == null || !List.of("pokeballs", "medicine",
                        "evolution", "misc", "services", "gacha").contains(t));
        if (leaderboardAnnounceLevels == null) leaderboardAnnounceLevels = new ArrayList<>();
        // Example: 55 and 110 are removed, while 60 is kept.
        leaderboardAnnounceLevels.removeIf(l ->
                l == null || l < 10 || l > 100 || l % 10 != 0);

        if (shopItems == null) shopItems = new ArrayList<>();
        // Invalid items are removed outright rather than repaired, including any whose id is null
        // or rejected by isValidIdentifier.
        shopItems.removeIf(item -> item == null || !isValidIdentifier(item.id)
                || item.name == null || item.price < 0 || item.quantity <= 0);
        for (ShopItem item : shopItems) {
            item.price = Math.max(0, item.price);
            item.quantity = Math.max(1, item.quantity);
            // A null category falls back to "misc", so every remaining item has a category string.
            if (item.category == null) item.category = "misc";
        }

        if (gachaRewards == null) gachaRewards = new ArrayList<>();
        gachaRewards.removeIf(reward -> reward == null || !isValidIdentifier(reward.id)
                || reward.name == null || reward.weight <= 0 || reward.minQty <= 0);
        // Example: minQty 3 with maxQty 1 becomes the range 3 to 3.
        for (GachaReward reward : gachaRewards) reward.maxQty = Math.max(reward.minQty, reward.maxQty);

        if (masterRareRewards == null) masterRareRewards = new ArrayList<>();
        masterRareRewards.removeIf(reward -> reward == null || !isValidIdentifier(reward.id)
                || reward.name == null || reward.weight <= 0 || reward.minQty <= 0);
        for (MasterReward reward : masterRareRewards) reward.maxQty = Math.max(reward.minQty, reward.maxQty);

        if (masterDialogues == null) masterDialogues = new ArrayList<>();
        // Only nulls are removed, so an empty dialogue list stays empty.
        masterDialogues.removeIf(Objects::isNull);
    }

    /**
     * The null check runs first so method_12829 never receives null. A value is accepted only when
     * method_12829 returns a non-null result.
     */
    private static boolean isValidIdentifier(String value) {
        return value != null && class_2960.method_12829(value) != null;
    }
}
