/*
 * Computes how many 11 px body lines fit below y = 64, above a bottom area whose size depends on
 * the admin and shop-editor flags, and always returns at least one.
 */
package com.example.cobblechallenge.client.gui;

public final class FeatureLayout {
    public static final int BODY_TOP = 64;
    public static final int LINE_HEIGHT = 11;

    private FeatureLayout() {
    }

    public static int visibleLines(int height, boolean admin, boolean shopEditor) {
        int bottomReserve = admin ? (shopEditor ? 176 : 117) : 40;
        int bottom = height - bottomReserve;
        return Math.max(1, (bottom - BODY_TOP) / LINE_HEIGHT);
    }
}
