/*
 * Runs edits in two steps: validate parses a key and value into a Change that holds the parsed
 * value, a snapshot of the current value and a preview line, and apply commits that Change only
 * while the live value still equals the snapshot. Keys starting with "shop:" replace or add a
 * catalog entry, and their snapshot is the whole catalog as JSON. Any other key must be in KEYS
 * and is read and written by reflection as a public static field of CobbleChallengeConfig. If
 * saving fails, apply restores the old value and throws.
 */
package com.example.cobblechallenge.logic;

import com.example.cobblechallenge.util.CobbleChallengeConfig;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** Validates every operator-editable value and applies only a matching confirmed preview. */
public final class AdminEditor {
    /**
     * previous is the compare-and-set guard that apply checks and the value a failed save rolls
     * back to; preview is only display text.
     */
    public record Change(String key, Object value, String previous, String preview) {}
    /**
     * Each name must be a public static field of CobbleChallengeConfig because validate and apply
     * look it up with getField; boolean fields take true/false and all others are parsed as int.
     */
    public static final Set<String> KEYS = Set.of("enableShop", "enableStreaks", "enableRelicCoinRewards",
            "relicCoinsFromNormalBattles", "relicCoinsFromDraftBattles", "relicCoinsFromWinStreaks", "enableCoop",
            "enableMasterEvent", "enableSpire", "enableWeeklyChallenge", "enableTrainerStyles", "enableBattleHistory",
            "enableSpirePerks", "priceMaxIVs", "priceResetEVs", "priceShinyfy", "priceMysteryBox", "pointsBaseReward", "pointsPerTenLevels",
            "pointsLevel100Bonus", "masterPointsPerVictory", "historyLimit", "enableDraftRerolls", "priceDraftReroll");
    private static final Gson GSON = new Gson();

    public static Change validate(String key, String value) throws ReflectiveOperationException {
        if (key.startsWith("shop:")) {
            // The text after "shop:" is either "new" to add an item or the ID of the entry to
            // replace, so "shop:new" gives oldId "new".
            String oldId = key.substring(5);
            CobbleChallengeConfig.ShopItem item = GSON.fromJson(value, CobbleChallengeConfig.ShopItem.class);
            // A name must be non-blank and at most 80 characters, price at least 0, quantity from
            // 1 to 4096, and category one of the four listed.
            if (item == null || item.id == null || item.name == null || item.name.isBlank() || item.name.length() > 80
                    || item.price < 0 || item.quantity < 1 || item.quantity > 4096 || item.category == null
                    || !Set.of("pokeballs","medicine","evolution","misc").contains(item.category))
                throw new IllegalArgumentException("Invalid shop entry");
            // A null result from method_12829 rejects an ID that cannot be parsed, and IDs that
            // resolve to class_1802.field_8162 are rejected as well.
            class_2960 id = class_2960.method_12829(item.id);
            if (id == null || !class_7923.field_41178.method_10250(id)
                    || class_7923.field_41178.method_10223(id) == class_1802.field_8162)
                throw new IllegalArgumentException("Item is not registered on this server");
            // texture is always overwritten with the item ID, whatever the submitted JSON held.
            item.texture = item.id;
            String previous = GSON.toJson(CobbleChallengeConfig.shopItems);
            if (!oldId.equals("new") && CobbleChallengeConfig.shopItems.stream().noneMatch(i -> oldId.equals(i.id)))
                throw new IllegalArgumentException("Old item ID not found");
            // The entry being replaced is skipped, so saving an item under its own ID passes, but
            // moving it onto another existing ID fails.
            if (CobbleChallengeConfig.shopItems.stream().anyMatch(i -> item.id.equals(i.id) && !oldId.equals(i.id)))
                throw new IllegalArgumentException("Duplicate item ID");
            return new Change(key, item, previous, "Shop: " + oldId + " -> " + item.quantity + "x " + item.name
                    + " [" + item.id + "] / " + item.price + " Pts / " + item.category);
        }
        if (!KEYS.contains(key)) throw new IllegalArgumentException("Unknown setting");
        Field field = CobbleChallengeConfig.class.getField(key);
        Object parsed;
        if (field.getType() == boolean.class) {
            if (!value.equals("true") && !value.equals("false")) throw new IllegalArgumentException("Use true or false");
            parsed = Boolean.parseBoolean(value);
        } else {
            // parseInt throws NumberFormatException for non-integers or values beyond int, and
            // that is itself an IllegalArgumentException, so callers catch one exception type.
            int number = Integer.parseInt(value);
            // For example, historyLimit "3" is rejected because it is below 5, while priceShinyfy
            // "3" is accepted.
            if (number < 0 || number > 1_000_000 || (key.equals("historyLimit") && (number < 5 || number > 100))) throw new IllegalArgumentException("Value outside allowed range");
            parsed = number;
        }
        // previous is the textual form, such as "true" or "250", which apply compares as text and
        // the rollback parses back.
        return new Change(key, parsed, String.valueOf(field.get(null)), key + ": " + field.get(null) + " -> " + parsed);
    }

    public static void apply(Change change) throws ReflectiveOperationException {
        // Keeping the reference is enough for rollback because the shop branch assigns a fresh
        // list instead of changing the old one.
        List<CobbleChallengeConfig.ShopItem> oldCatalog = CobbleChallengeConfig.shopItems;
        if (change.key.startsWith("shop:")) {
            // Comparing the whole catalog JSON makes any edit to any entry since the preview
            // reject this change.
            if (!GSON.toJson(CobbleChallengeConfig.shopItems).equals(change.previous))
                throw new IllegalArgumentException("Catalog changed; preview again");
            String oldId = change.key.substring(5);
            // The edited entry is removed by its old ID and appended, so a replaced item moves to
            // the end of the catalog.
            List<CobbleChallengeConfig.ShopItem> next = new ArrayList<>(CobbleChallengeConfig.shopItems);
            next.removeIf(i -> oldId.equals(i.id));
            next.add((CobbleChallengeConfig.ShopItem)change.value);
            CobbleChallengeConfig.shopItems = next;
        } else {
            Field field = CobbleChallengeConfig.class.getField(change.key);
            if (!String.valueOf(field.get(null)).equals(change.previous))
                throw new IllegalArgumentException("Setting changed; preview again");
            field.set(null, change.value);
        }
        if (!CobbleChallengeConfig.save()) {
            if (change.key.startsWith("shop:")) CobbleChallengeConfig.shopItems = oldCatalog;
            else {
                Field field = CobbleChallengeConfig.class.getField(change.key);
                // Rollback parses previous back to boolean or int, the only two field types
                // validate produces.
                field.set(null, field.getType() == boolean.class ? Boolean.parseBoolean(change.previous) : Integer.parseInt(change.previous));
            }
            throw new IllegalStateException("Save failed; change rolled back");
        }
    }

    public static String help() {
        // The settings list is sorted through a TreeSet so the text is the same on every call,
        // since Set.of has no fixed order.
        return "Preview first, then Apply. Operator permission required.\nSettings:\n"
                + String.join(", ", new TreeSet<>(KEYS)) + "\n\n"
                + "Use Shop editor for item fields. Old item: new to add, or the existing item ID to replace.\n"
                + "Categories: pokeballs, medicine, evolution, misc. Use the exact item ID from the installed mod.\n"
                + "Settings accept true/false or a whole number. Preview does not change the server.";
    }
}
