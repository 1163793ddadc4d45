/*
 * A boolean toggle drawn as a League button, with a pill-shaped track on its right. Pressing flips
 * the stored state, passes the new value to the optional callback and plays the shared click
 * sound. The state lives only in this widget and is never read back from outside after
 * construction. A setting changed elsewhere therefore shows here only once a new switch is built.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.client.sound.ShopMusicManager;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/**
 * A sleek neon toggle switch for boolean options.
 */
public class NeonSwitchWidget extends class_4185 {
    private boolean state;
    private final Consumer<Boolean> onToggle;

    public static class Builder {
        private final class_2561 message;
        private final boolean initialState;
        private final Consumer<Boolean> onToggle;
        /**
         * Defaults to a 120x26 box at the origin.
         */
        private int x, y, width = 120, height = 26;

        public Builder(class_2561 message, boolean initialState, Consumer<Boolean> onToggle) {
            this.message = message;
            this.initialState = initialState;
            this.onToggle = onToggle;
        }

        public Builder dimensions(int x, int y, int width, int height) {
            this.x = x; this.y = y; this.width = width; this.height = height;
            return this;
        }

        public NeonSwitchWidget build() {
            return new NeonSwitchWidget(x, y, width, height, message, initialState, onToggle);
        }
    }

    public static Builder create(class_2561 message, boolean initialState, Consumer<Boolean> onToggle) {
        return new Builder(message, initialState, onToggle);
    }

    public NeonSwitchWidget(int x, int y, int width, int height, class_2561 message, boolean initialState, Consumer<Boolean> onToggle) {
        // The press action given to the parent does nothing, because the method_25306 override
        // below handles the whole press.
        super(x, y, width, height, message, button -> {}, field_40754);
        this.state = initialState;
        this.onToggle = onToggle;
    }

    @Override
    public void method_25306() {
        this.state = !this.state;
        // The callback runs before the click sound. A null callback still toggles the state and
        // plays the click.
        if (onToggle != null) onToggle.accept(this.state);
        ShopMusicManager.playClick();
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        LeagueTheme.button(context, method_46426(), method_46427(), field_22758, field_22759, field_22763,
            method_49606() || method_25370(), false);
        class_327 font = class_310.method_1551().field_1772;
        // The label is trimmed to the width minus 44, so it ends 6 pixels before the 24-wide
        // track, which sits 7 pixels from the right edge. It is centred vertically for an 8-pixel
        // line.
        context.method_51433(font, font.method_27523(method_25369().getString(), field_22758 - 44),
            method_46426() + 7, method_46427() + (field_22759 - 8) / 2,
            field_22763 ? LeagueTheme.TEXT : LeagueTheme.MUTED, false);
        int knobX = method_46426() + field_22758 - 31;
        int knobY = method_46427() + (field_22759 - 12) / 2;
        context.method_25294(knobX, knobY, knobX + 24, knobY + 12,
            state ? 0xFF286A68 : LeagueTheme.BORDER);
        // The 8-pixel thumb sits at track offset 14 when on and 2 when off, which leaves a 2-pixel
        // margin either way. It is cyan only when the switch is both on and active.
        int thumb = state ? knobX + 14 : knobX + 2;
        context.method_25294(thumb, knobY + 2, thumb + 8, knobY + 10, field_22763 && state ? LeagueTheme.CYAN : LeagueTheme.MUTED);
    }
}
