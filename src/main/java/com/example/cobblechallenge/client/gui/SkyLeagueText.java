/*
 * Puts text in the League font and draws it centred in a layout box, scaled down when it would not
 * fit.
 */
package com.example.cobblechallenge.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Applies the League font to text and fits text into layout boxes. */
final class SkyLeagueText {
    private static final class_2960 FONT = class_2960.method_60655("cobble_challenge", "sky_league");

    static class_2561 font(class_2561 text) {
        return text.method_27661().method_27694(style -> style.method_27704(FONT));
    }

    static void centered(class_332 context, class_327 font, class_2561 text, SpireLayout.Box box,
                         int color, float preferredScale) {
        // Uses the preferred scale unless the text needs shrinking. For example, 120-wide text in
        // a 60-wide box at preferred 1.0 draws at 0.5, provided the box is tall enough.
        float scale = box.fit(font.method_27525(text), font.field_2000, preferredScale);
        context.method_51448().method_22903();
        // The matrix moves to the box's horizontal centre and to the top of the scaled line, then
        // scales. Text drawn at minus half its unscaled width therefore ends up centred. The push
        // and pop keep the transform from affecting later draws.
        context.method_51448().method_46416(box.x() + box.width() / 2F,
                box.y() + (box.height() - font.field_2000 * scale) / 2F, 0F);
        context.method_51448().method_22905(scale, scale, 1F);
        context.method_51439(font, text, -font.method_27525(text) / 2, 0, color, false);
        context.method_51448().method_22909();
    }
}
