/*
 * A pressable button drawn in the League palette. The nested Builder collects bounds, tooltip and
 * the primary and selected flags, and build copies them onto the widget. The render override reads
 * those flags on every frame. A selected button draws as highlighted and primary even when
 * inactive. A button with an empty label draws only a cyan outline, and only while it is hovered
 * or focused and active.
 */
package com.example.cobblechallenge.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_7919;

/**
 * A button widget with a minimalist Challenger League look.
 */
public class NeonButtonWidget extends class_4185 {
    /**
     * Only the Builder sets these, right after construction, because the constructor takes no
     * flags.
     */
    private boolean primary;
    private boolean selected;

    public NeonButtonWidget(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
        super(x, y, width, height, message, onPress, field_40754);
    }
    
    public static Builder create(class_2561 message, class_4185.class_4241 onPress) {
        return new Builder(message, onPress);
    }

    public static class Builder {
        private final class_2561 message;
        private final class_4185.class_4241 onPress;
        /**
         * Bounds default to a 100x20 box at the origin when dimensions is never called.
         */
        private int x, y, width = 100, height = 20;
        private class_7919 tooltip;
        private boolean primary;
        private boolean selected;

        public Builder primary() {
            this.primary = true;
            return this;
        }

        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder(class_2561 message, class_4185.class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }
        
        public Builder dimensions(int x, int y, int width, int height) {
            this.x = x; this.y = y; this.width = width; this.height = height;
            return this;
        }
        
        public Builder tooltip(class_7919 tooltip) {
            this.tooltip = tooltip;
            return this;
        }
        
        public NeonButtonWidget build() {
            NeonButtonWidget widget = new NeonButtonWidget(x, y, width, height, message, onPress);
            widget.primary = primary;
            widget.selected = selected;
            // A null tooltip is skipped, leaving the widget without one.
            if (tooltip != null) widget.method_47400(tooltip);
            return widget;
        }
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // Mouse hover and keyboard focus count alike.
        boolean focus = method_49606() || method_25370();
        boolean highlight = focus || selected;
        if (method_25369().getString().isEmpty()) {
            if (focus && field_22763) context.method_49601(method_46426(), method_46427(), field_22758, field_22759,
                LeagueTheme.CYAN);
            return;
        }
        // Passing active or selected means a selected but disabled button still paints the active
        // surface. Because selected also counts as highlight, it gets the focused fill and the
        // primary stripe.
        LeagueTheme.button(context, method_46426(), method_46427(), field_22758, field_22759, field_22763 || selected,
            highlight, primary || selected);
        class_327 font = class_310.method_1551().field_1772;
        // The label keeps a 5-pixel side margin. It turns muted only when the button is both
        // inactive and not selected.
        method_49604(context, font, 5, !field_22763 && !selected ? LeagueTheme.MUTED : LeagueTheme.TEXT);
    }
}
