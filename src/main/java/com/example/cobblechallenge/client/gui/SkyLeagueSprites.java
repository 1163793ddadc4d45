/*
 * Pixel geometry of the 1536x1024 button sprite sheet, plus the mapping from a button state to the
 * top texel row of its sprite.
 */
package com.example.cobblechallenge.client.gui;

/** Sprite-sheet coordinates for the League button surfaces. */
public final class SkyLeagueSprites {
    public static final int WIDTH = 1536;
    public static final int HEIGHT = 1024;
    public static final int U = 16;
    public static final int REGION_WIDTH = 1504;
    public static final int REGION_HEIGHT = 184;
    public static final int CAP = 160;

    private SkyLeagueSprites() {
    }

    /**
     * Only states 0 to 3 are valid, and any other value throws.
     */
    public static int row(int state) {
        return switch (state) {
            case 0 -> 70;
            case 1 -> 306;
            case 2 -> 538;
            case 3 -> 768;
            default -> throw new IllegalArgumentException("Invalid button state: " + state);
        };
    }

    /**
     * The on-screen cap is 10 pixels, or a quarter of the button width when that is smaller. For
     * example, a 30-wide button gets 7-pixel caps.
     */
    public static int cap(int width) {
        return Math.min(CAP / 16, width / 4);
    }
}
