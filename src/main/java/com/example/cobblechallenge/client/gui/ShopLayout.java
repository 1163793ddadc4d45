package com.example.cobblechallenge.client.gui;

import java.util.List;

/** Shared shop layout positions and tab selection. */
public final class ShopLayout {
    private ShopLayout() {
    }

    public static int footerY(int panelY, int panelHeight) {
        return panelY + panelHeight - 26;
    }

    public static int mysteryBoxY(int panelY, int panelHeight) {
        // Example: panelY 20 and height 300 give footer 294 and box 244.
        return footerY(panelY, panelHeight) - 50;
    }

    /** Keeps the current tab while it is enabled and supported, otherwise the first such tab, or "" if none. */
    public static String selectedTab(String current, List<String> enabled, List<String> supported) {
        if (enabled.contains(current) && supported.contains(current)) {
            return current;
        }
        // The fallback follows the enabled order; callers must handle "" when no tab qualifies.
        for (String tab : enabled) {
            if (supported.contains(tab)) {
                return tab;
            }
        }
        return "";
    }
}
