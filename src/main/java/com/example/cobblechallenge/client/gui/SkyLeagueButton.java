/*
 * Draws a pressable button from a shared sprite sheet. Its bounds and primary flag come from a
 * SpireLayout control, and its label is put in the League font. Each frame it picks one of four
 * sprite rows from the active, focus and primary flags and stretches a three-piece strip of that
 * row across the button. It then either centres the label, or, when the label is wider than the
 * inner area, slides it back and forth inside a scissor clip.
 */
package com.example.cobblechallenge.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/** Button drawn from the League sprite sheet; labels too wide for it scroll back and forth. */
public final class SkyLeagueButton extends class_4185 {
    public static final class_2960 TEXTURE = class_2960.method_60655("cobble_challenge",
            "textures/gui/sky_league/buttons-clean-v1.png");
    private final boolean primary;

    public SkyLeagueButton(SpireLayout.Control bounds, class_2561 label, class_4185.class_4241 action) {
        super(bounds.x(), bounds.y(), bounds.width(), bounds.height(),
                SkyLeagueText.font(label), action, field_40754);
        primary = bounds.primary();
    }

    /**
     * Draws a left cap, a stretched middle and a right cap, all from the same sprite row. The caps
     * are cap pixels wide on screen but sample the full 160-texel cap region. The fixed 176 and
     * 1360 equal U plus CAP and U plus REGION_WIDTH minus CAP, so the middle samples exactly the
     * texels between the caps. Blending is enabled only around these draws.
     */
    static void surface(class_332 context, int x, int y, int w, int h, int state) {
        int cap = SkyLeagueSprites.cap(w);
        int v = SkyLeagueSprites.row(state);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        context.method_25293(TEXTURE, x, y, cap, h, SkyLeagueSprites.U, v,
                SkyLeagueSprites.CAP, SkyLeagueSprites.REGION_HEIGHT,
                SkyLeagueSprites.WIDTH, SkyLeagueSprites.HEIGHT);
        context.method_25293(TEXTURE, x + cap, y, w - cap * 2, h, 176F, v,
                SkyLeagueSprites.REGION_WIDTH - SkyLeagueSprites.CAP * 2,
                SkyLeagueSprites.REGION_HEIGHT, SkyLeagueSprites.WIDTH, SkyLeagueSprites.HEIGHT);
        context.method_25293(TEXTURE, x + w - cap, y, cap, h, 1360F, v,
                SkyLeagueSprites.CAP, SkyLeagueSprites.REGION_HEIGHT,
                SkyLeagueSprites.WIDTH, SkyLeagueSprites.HEIGHT);
        RenderSystem.disableBlend();
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        boolean focus = method_49606() || method_25370();
        // Sprite rows: 0 normal, 1 primary, 2 focused, 3 disabled.
        int state = !field_22763 ? 3 : focus ? 2
                : primary ? 1 : 0;
        surface(context, method_46426(), method_46427(), field_22758, field_22759, state);
        // Disabled buttons get light grey text, focused or primary ones white, and plain ones dark
        // blue to stand out on the lighter normal sprite.
        int color = !field_22763 ? 0xFFD3D7DE : focus || primary ? 0xFFFFFFFF : 0xFF132B4C;
        class_327 font = class_310.method_1551().field_1772;
        int textWidth = font.method_27525(method_25369());
        // A 12-pixel inset on each side bounds the text area, so a 100-wide button leaves 76
        // pixels.
        int inset = 12;
        int usable = field_22758 - inset * 2;
        int textY = method_46427() + (field_22759 - font.field_2000) / 2;
        if (textWidth <= usable) {
            context.method_51439(font, method_25369(), method_46426() + (field_22758 - textWidth) / 2, textY, color, false);
            return;
        }

        int overflow = textWidth - usable;
        double seconds = class_156.method_658() / 1000D;
        double cycle = Math.max(4D, textWidth / 30D);
        // The offset eases with a cosine from 0 to the full overflow and back over one cycle. The
        // cycle is at least 4 seconds and grows by one second per 30 pixels of text width. For
        // example, a 150-pixel label in 76 pixels overflows by 74 and takes 5 seconds per round
        // trip.
        int offset = (int) Math.round(overflow * (0.5D - 0.5D * Math.cos(seconds * Math.PI * 2D / cycle)));
        // The scissor covers the inset area less 3 pixels top and bottom. It is closed right after
        // drawing so later widgets are not clipped.
        context.method_44379(method_46426() + inset, method_46427() + 3, method_46426() + inset + usable, method_46427() + field_22759 - 3);
        context.method_51439(font, method_25369(), method_46426() + inset - offset, textY, color, false);
        context.method_44380();
    }
}
