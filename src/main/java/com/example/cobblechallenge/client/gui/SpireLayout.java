package com.example.cobblechallenge.client.gui;

import java.util.ArrayList;
import java.util.List;

/** Named boxes for the Spire board texts and its selectable controls. */
public record SpireLayout(int x, int y) {
    public static final int WIDTH = 480;
    public static final int HEIGHT = 320;

    /** One control with its action and screen-space bounds. */
    public record Control(String action, int x, int y, int width, int height, boolean primary) {
    }

    /** A screen-space region of the board. */
    public record Box(int x, int y, int width, int height) {
        /** Computes the largest uniform scale, up to the preferred one, that fits both dimensions. */
        public float fit(int textWidth, int textHeight, float preferred) {
            // Max(1, ...) avoids division by zero for empty or zero-height text.
            return Math.min(preferred, Math.min(width / (float) Math.max(1, textWidth),
                    height / (float) Math.max(1, textHeight)));
        }
    }

    public Box titleLine(int index) { return box(12, 80 + index * 14, 60, 14); }
    public Box floorTitle() { return box(15, 122, 54, 12); }
    public Box floorScore() { return box(15, 136, 54, 25); }
    public Box runStatus() { return box(12, 170, 60, 12); }
    public Box recordTitle() { return box(420, 17, 44, 11); }
    public Box recordScore() { return box(420, 34, 44, 22); }
    public Box recordUnit() { return box(420, 58, 44, 10); }
    public Box bossTitle() { return box(25, 217, 252, 14); }
    public Box perkTitle() { return box(25, 213, 252, 12); }
    /**
     * Markers are 52 pixels apart and 36 wide, leaving 16-pixel gaps.
     */
    public Box floorMarker(int index) { return box(29 + index * 52, 237, 36, 23); }
    public Box bossCaption() { return box(237, 260, 36, 11); }
    public Box rulesLine(int index) { return box(25, 277 + index * 12, 252, 11); }

    public Box box(int bx, int by, int w, int h) {
        return new Box(x + bx, y + by, w, h);
    }

    /** Centers the fixed-size board inside the live viewport. */
    public static SpireLayout centered(int width, int height) {
        // Offsets turn negative, pushing the board past the edges, when the viewport is smaller
        // than 480 x 320.
        return new SpireLayout((width - WIDTH) / 2, (height - HEIGHT) / 2);
    }

    /** Returns the controls for the perk choice or for the regular run state. */
    public List<Control> controls(boolean active, boolean perk) {
        List<Control> result = new ArrayList<>();
        if (perk) {
            String[] choices = {"PERK_REST", "PERK_RECOVERY", "PERK_RISK"};
            for (int i = 0; i < choices.length; i++) {
                // Perk choices stack 23 apart with height 21, leaving a 2-pixel gap; all are
                // primary.
                result.add(new Control(choices[i], x + 25, y + 228 + i * 23, 252, 21, true));
            }
            result.add(new Control("ABANDON", x + 306, y + 239, 156, 24, false));
            result.add(new Control("CLOSE", x + 306, y + 270, 156, 24, false));
            // The returned list is unmodifiable.
            return List.copyOf(result);
        }
        result.add(new Control("START", x + 306, y + 226, 156, 32, true));
        if (active) {
            result.add(new Control("ABANDON", x + 306, y + 262, 156, 21, false));
        }
        // With ABANDON shown, CLOSE moves down to 287 and shrinks to 20 tall to fit below it.
        result.add(new Control("CLOSE", x + 306, y + (active ? 287 : 265), 156, active ? 20 : 24, false));
        return List.copyOf(result);
    }

    /**
     * Floors group in fives: floor 7 gives first floor 6 and boss 10; floors below 1 count as
     * floor 1, giving first 1 and boss 5.
     */
    public static long firstFloor(int floor) { return (Math.max(1L, floor) - 1L) / 5L * 5L + 1L; }
    public static long nextBoss(int floor) { return firstFloor(floor) + 4L; }
}
