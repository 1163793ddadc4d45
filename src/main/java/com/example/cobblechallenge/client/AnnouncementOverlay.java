/*
 * Draws a client HUD banner that shows one message centered near the top of the screen for a set
 * number of ticks and fades it out at the end. show replaces the current message and its timing,
 * clientTick counts the time down and clears the message at zero, and the callback installed by
 * register draws whatever message is current.
 */
package com.example.cobblechallenge.client;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public class AnnouncementOverlay {
    private static String currentMessage = null;
    private static boolean isGold = false;
    private static int ticksRemaining = 0;

    public static void show(String message, boolean gold, int durationTicks) {
        currentMessage = message;
        isGold = gold;
        ticksRemaining = durationTicks;
        // The fade is a quarter of the duration, capped at 20 ticks, so 40 ticks fade over the
        // last 10. Under 4 ticks it is 0 and no fade occurs.
        fadeTicks = Math.min(20, durationTicks / 4);
    }

    private static int fadeTicks = 20;

    public static void clear() {
        currentMessage = null;
        ticksRemaining = 0;
    }

    public static void register() {
        HudRenderCallback.EVENT.register((drawContext, tickDelta) -> {
            if (currentMessage == null || ticksRemaining <= 0) return;

            class_310 client = class_310.method_1551();
            int screenWidth = client.method_22683().method_4486();

            class_2561 styledText = class_2561.method_43470(currentMessage)
                    .method_27695(isGold ? class_124.field_1065 : class_124.field_1054, class_124.field_1067);
            int textWidth = client.field_1772.method_27525(styledText);
            int x = (screenWidth - textWidth) / 2;
            int y = 20;

            int alpha = 255;
            if (ticksRemaining < fadeTicks) {
                // Alpha scales linearly over the fade; with fadeTicks 10 and 5 ticks left it is
                // 127.
                alpha = (int) (255f * ((float) ticksRemaining / fadeTicks));
            }
            int color = (alpha << 24) | (isGold ? 0xFFAA00 : 0xFFFF55);

            drawContext.method_27534(client.field_1772, styledText,
                    screenWidth / 2, y, color);

            // Divider line under text
            int lineW = textWidth + 40;
            int lineX = (screenWidth - lineW) / 2;
            // The divider spans the text width plus 40 pixels and uses half of the text's alpha.
            drawContext.method_25294(lineX, y + 12, lineX + lineW, y + 13,
                    ((alpha / 2) << 24) | (color & 0xFFFFFF));
        });
    }

    public static void clientTick() {
        if (ticksRemaining > 0) {
            ticksRemaining--;
            if (ticksRemaining <= 0) {
                currentMessage = null;
            }
        }
    }
}
