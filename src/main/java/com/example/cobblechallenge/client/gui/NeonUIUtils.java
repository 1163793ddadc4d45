/*
 * Cheap drawing shortcuts for the shop-style screens. These cover panels, small diamonds, item
 * cards tinted by a rarity colour derived from category and price, tab pills, and a nine-slice
 * texture blitter. Most helpers issue a few flat fills in LeagueTheme colours. draw9Slice instead
 * splits a texture into corners, edges and centre and stretches every non-corner piece to the
 * requested size.
 */
package com.example.cobblechallenge.client.gui;

import net.minecraft.class_2960;
import net.minecraft.class_332;

/** Low-cost drawing helpers for a plain interface. */
public class NeonUIUtils {
    public static void drawGlassPanel(class_332 g, int x, int y, int w, int h, long tick) {
        LeagueTheme.panel(g, x, y, w, h, LeagueTheme.CYAN);
    }

    public static void drawDiamond(class_332 g, int x, int y) {
        g.method_25294(x, y, x + 3, y + 3, LeagueTheme.GOLD);
    }

    /**
     * Tiers are checked from highest down, and the first match wins. Price 6000 in any category is
     * gold, 1500 is purple and 300 is cyan. Price 50 is muted unless the category lifts it, as
     * medicine does to cyan and evolution to purple.
     */
    public static int getRarityColor(String category, int price) {
        if ("gacha".equals(category) || "services".equals(category) || price >= 5000) return LeagueTheme.GOLD;
        if (price >= 1000 || "evolution".equals(category)) return LeagueTheme.PURPLE;
        if (price >= 200 || "medicine".equals(category)) return LeagueTheme.CYAN;
        return LeagueTheme.MUTED;
    }

    public static void drawRarityCard(class_332 g, int x, int y, int w, int h, String category, int price, boolean hovered) {
        g.method_25294(x, y, x + w, y + h, hovered ? 0xFF21374C : LeagueTheme.SURFACE);
        g.method_49601(x, y, w, h, hovered ? LeagueTheme.CYAN : LeagueTheme.BORDER);
        // A 2-pixel rarity stripe runs down the left edge, inset 3 pixels top and bottom.
        g.method_25294(x, y + 3, x + 2, y + h - 3, getRarityColor(category, price));
    }

    public static void drawTabPill(class_332 g, int x, int y, int w, int h, boolean active, boolean hovered) {
        g.method_25294(x, y, x + w, y + h, active ? 0xFF264A52 : hovered ? LeagueTheme.SURFACE : LeagueTheme.INK);
        g.method_25294(x, y + h - 2, x + w, y + h, active ? LeagueTheme.CYAN : LeagueTheme.BORDER);
    }

    public static void drawAmbientParticles(class_332 g, int w, int h, long tick) {
    }

    public static void draw9Slice(class_332 g, class_2960 texture, int x, int y, int width, int height, int texW, int texH, int cornerW, int cornerH) {
        // Corners shrink to at most half the target size so opposite corners never overlap. For
        // example, width 10 with cornerW 8 gives cw 5 and midW 0, so no top or bottom edge and no
        // centre are drawn.
        int cw = Math.min(cornerW, width / 2);
        int ch = Math.min(cornerH, height / 2);
        int midW = Math.max(0, width - cw * 2);
        int midH = Math.max(0, height - ch * 2);
        
        // Corners
        g.method_25293(texture, x, y, cw, ch, 0, 0, cornerW, cornerH, texW, texH);
        // Each corner samples the full cornerW by cornerH texture region but draws it into cw by
        // ch, so a shrunken corner is scaled down rather than cropped.
        g.method_25293(texture, x + width - cw, y, cw, ch, texW - cornerW, 0, cornerW, cornerH, texW, texH);
        g.method_25293(texture, x, y + height - ch, cw, ch, 0, texH - cornerH, cornerW, cornerH, texW, texH);
        g.method_25293(texture, x + width - cw, y + height - ch, cw, ch, texW - cornerW, texH - cornerH, cornerW, cornerH, texW, texH);
        
        // Edges (stretch)
        if (midW > 0) g.method_25293(texture, x + cw, y, midW, ch, cornerW, 0, texW - cornerW * 2, cornerH, texW, texH);
        if (midW > 0) g.method_25293(texture, x + cw, y + height - ch, midW, ch, cornerW, texH - cornerH, texW - cornerW * 2, cornerH, texW, texH);
        if (midH > 0) g.method_25293(texture, x, y + ch, cw, midH, 0, cornerH, cornerW, texH - cornerH * 2, texW, texH);
        if (midH > 0) g.method_25293(texture, x + width - cw, y + ch, cw, midH, texW - cornerW, cornerH, cornerW, texH - cornerH * 2, texW, texH);
        
        // Center (stretch)
        if (midW > 0 && midH > 0) g.method_25293(texture, x + cw, y + ch, midW, midH, cornerW, cornerH, texW - cornerW * 2, texH - cornerH * 2, texW, texH);
    }
}
