/*
 * Holds a client-side copy of the shop prices, feature flags and point settings that the server
 * sends in SyncShopPayload, and computes rewards and discounted prices from them. Fields start
 * from the local config, reset clears them to disabled and empty, and apply overwrites every field
 * from a received payload.
 */
package com.example.cobblechallenge.client;

import com.example.cobblechallenge.network.SyncShopPayload;
import com.example.cobblechallenge.util.CobbleChallengeConfig;

import java.util.List;

/** Client-side mirror of the server shop/points configuration carried over the network. */
public final class ClientShopState {
    public static List<CobbleChallengeConfig.ShopItem> shopItems = List.copyOf(CobbleChallengeConfig.shopItems);
    public static List<String> enabledShopTabs = List.copyOf(CobbleChallengeConfig.enabledShopTabs);

    public static int priceMaxIVs = 5000;
    public static int priceResetEVs = 1000;
    public static int priceShinyfy = 25_000;
    public static int priceMysteryBox = 250;

    public static boolean enableShop = true;
    public static boolean enableStreaks = true;
    public static boolean enableStreakDiscounts = true;
    public static int pointsBase;
    public static int pointsStep;
    public static int points100Bonus;
    public static boolean standardPoints;

    private ClientShopState() {}

    /**
     * Unlike the initial values, reset turns every feature flag off and empties both lists, but
     * keeps the default prices.
     */
    public static void reset() {
        shopItems = List.of();
        enabledShopTabs = List.of();
        priceMaxIVs = 5000;
        priceResetEVs = 1000;
        priceShinyfy = 25_000;
        priceMysteryBox = 250;
        enableShop = false;
        enableStreaks = false;
        enableStreakDiscounts = false;
        pointsBase = 0;
        pointsStep = 0;
        points100Bonus = 0;
        standardPoints = false;
    }

    public static void apply(SyncShopPayload p) {
        // List.copyOf detaches this state from the payload's lists and throws if a list or an
        // element is null.
        shopItems = List.copyOf(p.shopItems());
        enabledShopTabs = List.copyOf(p.enabledShopTabs());
        priceMaxIVs = p.priceMaxIVs();
        priceResetEVs = p.priceResetEVs();
        priceShinyfy = p.priceShinyfy();
        priceMysteryBox = p.priceMysteryBox();
        enableShop = p.enableShop();
        enableStreaks = p.enableStreaks();
        enableStreakDiscounts = p.enableStreakDiscounts();
        pointsBase = p.pointsBase();
        pointsStep = p.pointsStep();
        points100Bonus = p.points100Bonus();
        standardPoints = p.standardPoints();
    }

    /** Base point reward for defeating a Pokemon at the given level. */
    public static int baseReward(int level) {
        if (!standardPoints) return 0;
        // Computed in long and clamped to the range 1 through Integer.MAX_VALUE. With base 10 and
        // step 5, level 35 gives 10 + 2*5 = 20; division truncates toward zero, so every level
        // below 20 gets no step.
        long base = pointsBase
                + ((level - 10L) / 10L) * pointsStep
                + (level == 100 ? points100Bonus : 0);
        return (int) Math.min(Integer.MAX_VALUE, Math.max(1L, base));
    }

    /** Streak discount: 5% for every 5 streak, capped at 25%. */
    public static int getDiscountedPrice(int originalPrice, int playerStreak) {
        if (!enableStreaks || !enableStreakDiscounts) return originalPrice;
        // A streak of 12 gives 10%, so a price of 999 costs 999 - 99 = 900. Negative streaks give
        // 0%, and the discount amount is truncated.
        int discountPercent = (int) Math.min(25L, Math.max(0L, (playerStreak / 5L) * 5L));
        return originalPrice - (int) ((long) originalPrice * discountPercent / 100L);
    }
}
