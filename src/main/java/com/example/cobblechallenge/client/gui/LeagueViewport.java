/*
 * Shrinks the window into a logical space at least 540 by 340 units and never scales up. For
 * example, a 270x340 window gives scale 0.5 and a 540x680 logical size. pointer maps window
 * coordinates into that space.
 */
package com.example.cobblechallenge.client.gui;

/** Converts the physical window into a fixed logical layout rendered at a consistent GUI scale. */
public record LeagueViewport(int width, int height, float scale) {
    public static LeagueViewport fit(int windowWidth, int windowHeight) {
        int w = Math.max(1, windowWidth);
        int h = Math.max(1, windowHeight);
        float scale = Math.min(1F, Math.min(w / 540F, h / 340F));
        return new LeagueViewport((int) Math.ceil(w / scale), (int) Math.ceil(h / scale), scale);
    }

    public double pointer(double coordinate) {
        return coordinate / scale;
    }

    /**
     * clipStart floors and clipEnd rounds up, so a logical box converted back to window pixels
     * covers every pixel it touches.
     */
    public int clipStart(int coordinate) {
        return (int) Math.floor(coordinate * scale);
    }

    public int clipEnd(int coordinate) {
        return (int) Math.ceil(coordinate * scale);
    }
}
