/*
 * Holds the ARGB colour constants and stateless fill helpers that the widgets in this package call
 * to paint backdrops, panels, headers, progress bars and button surfaces. Callers pass the draw
 * context, a box in GUI pixels and an accent colour. Each helper draws in a fixed order, so later
 * fills sit on top of earlier ones.
 */
package com.example.cobblechallenge.client.gui;

import net.minecraft.class_327;
import net.minecraft.class_332;

/** League palette and drawing helpers shared by the screens. */
public final class LeagueTheme {
    /**
     * Colours are packed as 0xAARRGGBB, and every constant here is fully opaque.
     */
    public static final int INK = 0xFF0B1220;
    public static final int PANEL = 0xFF111D2E;
    public static final int SURFACE = 0xFF19283C;
    public static final int BORDER = 0xFF30445D;
    public static final int TEXT = 0xFFE9F0F7;
    public static final int MUTED = 0xFF9BABBF;
    public static final int CYAN = 0xFF51DDD0;
    public static final int GOLD = 0xFFEAC47A;
    public static final int PURPLE = 0xFFB49AFF;
    public static final int AMBER = 0xFFF2B66D;
    public static final int RED = 0xFFFF8585;

    private LeagueTheme() {
    }

    public static void backdrop(class_332 g, int w, int h) {
        g.method_25296(0, 0, w, h, 0xEF080F1B, 0xF5152338);
        g.method_25294(0, h - 2, w, h, CYAN);
    }

    public static void panel(class_332 g, int x, int y, int w, int h, int accent) {
        // The translucent shadow is drawn first, shifted 3 right and 4 down, so the panel body
        // drawn next covers all of it except a strip along the right and bottom edges.
        g.method_25294(x + 3, y + 4, x + w + 3, y + h + 4, 0x55000000);
        g.method_25296(x, y, x + w, y + h, PANEL, INK);
        g.method_49601(x, y, w, h, BORDER);
        // The accent strip is capped at 58 pixels, so a 200-wide panel gets a bar from x+1 to
        // x+58, which is 57 pixels wide.
        g.method_25294(x + 1, y + 1, x + Math.min(w - 1, 58), y + 3, accent);
    }

    public static void header(class_332 g, class_327 font, int x, int y, int w, String section, String subtitle, int accent) {
        g.method_51433(font, "CHALLENGER / " + section, x + 16, y + 13, accent, false);
        g.method_51433(font, font.method_27523(subtitle, w - 32), x + 16, y + 28, TEXT, false);
        g.method_25294(x + 16, y + 45, x + w - 16, y + 46, BORDER);
    }

    public static void progress(class_332 g, int x, int y, int w, double fraction, int accent) {
        g.method_25294(x, y, x + w, y + 3, BORDER);
        // The fraction is clamped to 0..1 before scaling. On a 200-wide bar, 0.25 fills 50 pixels,
        // 1.4 fills the whole bar and -0.2 fills nothing.
        g.method_25294(x, y, x + (int) (w * Math.max(0D, Math.min(1D, fraction))), y + 3, accent);
    }

    public static void button(class_332 g, int x, int y, int w, int h, boolean active, boolean focused, boolean primary) {
        int accent = primary ? CYAN : BORDER;
        // Inactive buttons use the darkest ink, and active ones lighten further when focused.
        g.method_25294(x, y, x + w, y + h, active ? (focused ? 0xFF29445A : SURFACE) : INK);
        g.method_49601(x, y, w, h, active && focused ? CYAN : accent);
        if (primary && active) {
            g.method_25294(x, y, x + 3, y + h, CYAN);
        }
    }
}
