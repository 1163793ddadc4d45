/*
 * Simple checks for shop entries and purchases: an item's price and quantity, a reward's weight
 * and count range, and whether the inventory has room for a quantity.
 */
package com.example.cobblechallenge.util;

public final class ShopPurchaseRules {
    private ShopPurchaseRules() {}

    public static boolean validItem(int price, int quantity) {
        return price >= 0 && quantity >= 1;
    }

    public static boolean validReward(int weight, int min, int max) {
        return weight > 0 && min >= 1 && max >= min;
    }

    public static boolean hasRoom(boolean emptySlot, long mergeRoom, int quantity) {
        // A free slot is enough for any positive quantity. Without one, the space left on stacks
        // that can merge must cover all of it.
        return quantity > 0 && (emptySlot || mergeRoom >= quantity);
    }
}
