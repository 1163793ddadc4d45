/*
 * Sends the shop configuration and point settings as one payload, under the ID built from
 * cobble_challenge and sync_shop. CODEC pairs write with the buffer constructor, so both must keep
 * the same field order. That order is the shop items and the enabled tab names as count-prefixed
 * lists, then four prices, three feature flags, three point values and one last flag. Adding or
 * reordering a field on only one side shifts every later read.
 */
package com.example.cobblechallenge.network;

import com.example.cobblechallenge.util.CobbleChallengeConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SyncShopPayload(List<CobbleChallengeConfig.ShopItem> shopItems, List<String> enabledShopTabs, int priceMaxIVs, int priceResetEVs, int priceShinyfy, int priceMysteryBox, boolean enableShop, boolean enableStreaks, boolean enableStreakDiscounts, int pointsBase, int pointsStep, int points100Bonus, boolean standardPoints) implements class_8710 {
    public static final class_8710.class_9154<SyncShopPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "sync_shop"));
    public static final class_9139<class_9129, SyncShopPayload> CODEC = class_9139.method_56438(SyncShopPayload::write, SyncShopPayload::new);

    /**
     * Java evaluates these arguments left to right, and that is what keeps the reads in the same
     * order write used.
     */
    public SyncShopPayload(class_9129 buf) { this(readShopItems(buf), readShopTabs(buf), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean()); }
    private static List<CobbleChallengeConfig.ShopItem> readShopItems(class_9129 buf) {
        int size = buf.readInt();
        List<CobbleChallengeConfig.ShopItem> items = new ArrayList<>();
        // Each item is read as write sent it: three strings, two ints, then the category string.
        for (int i = 0; i < size; i++) items.add(new CobbleChallengeConfig.ShopItem(buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.readInt(), buf.readInt(), buf.method_19772()));
        return items;
    }
    private static List<String> readShopTabs(class_9129 buf) { int size = buf.readInt(); List<String> tabs = new ArrayList<>(); for (int i=0; i<size; i++) tabs.add(buf.method_19772()); return tabs; }

    public void write(class_9129 buf) {
        buf.method_53002(shopItems.size());
        // A null id, name or texture is sent as an empty string and a null category as misc, so
        // decoded items get those values instead of null.
        for (CobbleChallengeConfig.ShopItem item : shopItems) { buf.method_10814(item.id == null ? "" : item.id); buf.method_10814(item.name == null ? "" : item.name); buf.method_10814(item.texture == null ? "" : item.texture); buf.method_53002(item.price); buf.method_53002(item.quantity); buf.method_10814(item.category == null ? "misc" : item.category); }
        buf.method_53002(enabledShopTabs.size());
        for (String s : enabledShopTabs) buf.method_10814(s);
        buf.method_53002(priceMaxIVs); buf.method_53002(priceResetEVs); buf.method_53002(priceShinyfy); buf.method_53002(priceMysteryBox);
        buf.method_52964(enableShop); buf.method_52964(enableStreaks); buf.method_52964(enableStreakDiscounts);
        buf.method_53002(pointsBase); buf.method_53002(pointsStep); buf.method_53002(points100Bonus); buf.method_52964(standardPoints);
    }
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
