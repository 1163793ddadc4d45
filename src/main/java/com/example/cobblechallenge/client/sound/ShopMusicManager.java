package com.example.cobblechallenge.client.sound;

import com.example.cobblechallenge.registry.ModSounds;

import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;

/** Plays the shop music of the open tab and the shop's click sound. State lives in static fields. */
public final class ShopMusicManager {
    // The game's own UI click, resolved by id like any other sound.
    private static final class_3414 CLICK = class_3414.method_47908(class_2960.method_60655("minecraft", "ui.button.click"));

    private static class_1113 current = null;
    private static String currentTab = null;
    private static boolean muted = false;

    private ShopMusicManager() {}

    /**
     * The shop calls this on every rebuild, so the track already playing for the same tab is left
     * alone. While muted it only stops the music.
     */
    public static void playForTab(String tab) {
        if (muted) {
            stopMusic();
            return;
        }
        class_1144 sounds = class_310.method_1551().method_1483();
        if (current != null && tab.equals(currentTab) && sounds.method_4877(current)) return;
        stopMusic();
        class_3414 music = ModSounds.shopMusic(tab);
        // A tab without a track plays nothing.
        if (music == null) return;
        current = class_1109.method_4758(music, 1.0f);
        currentTab = tab;
        sounds.method_4873(current);
    }

    /** Safe when nothing is playing. */
    public static void stopMusic() {
        if (current != null) class_310.method_1551().method_1483().method_4870(current);
        current = null;
        currentTab = null;
    }

    public static void playClick() {
        class_310.method_1551().method_1483().method_4873(class_1109.method_4758(CLICK, 1.0f));
    }

    public static boolean isMuted() { return muted; }

    public static void toggleMute() { muted = !muted; }
}
