/*
 * Splits a shop catalog into pages of twelve items for one category, treating an item with no
 * category as "misc". There is always at least one page, so an empty category gives one empty
 * page, and the requested page is clamped into range.
 */
package com.example.cobblechallenge.util;

import java.util.List;

public final class ShopCatalog {
    public static final int ITEMS_PER_PAGE = 12;

    private ShopCatalog() {}

    public record Page(List<CobbleChallengeConfig.ShopItem> items, int index, int count) {}

    public static Page page(List<CobbleChallengeConfig.ShopItem> catalog, String category, int requestedPage) {
        List<CobbleChallengeConfig.ShopItem> filtered = catalog.stream()
                .filter(item -> category.equals(item.category == null ? "misc" : item.category))
                .toList();
        int count = Math.max(1, (filtered.size() + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE);
        // Example: 25 matching items make 3 pages, so a request for page 7 gives index 2, which
        // holds only item 24. A negative request gives page 0.
        int index = Math.max(0, Math.min(requestedPage, count - 1));
        int first = index * ITEMS_PER_PAGE;
        return new Page(List.copyOf(filtered.subList(first, Math.min(first + ITEMS_PER_PAGE, filtered.size()))), index, count);
    }
}
