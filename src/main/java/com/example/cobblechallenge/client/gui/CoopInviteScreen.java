/*
 * Shows an invite panel naming the host and the challenge level, and answers the invite over the
 * network. method_25426 computes the centred panel position and adds Accept and Decline buttons.
 * Each button sends a CoopResponsePayload carrying its choice and then calls method_25419.
 * renderContent draws the backdrop and panel, then the superclass content, then the text last, so
 * the text lands on top of the panel.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.network.CoopResponsePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;

/**
 * Shown to P2 when P1 sends a co-op challenge invite.
 * Displays the host player name and challenge level.
 * Provides Accept / Decline buttons.
 */
public class CoopInviteScreen extends LeagueScreen {

    private final String hostName;
    private final int    level;

    /**
     * Recomputed on every method_25426 call; drawPanel and drawText read these values, so both
     * follow the latest layout.
     */
    private int panelX, panelY;

    private static final int PANEL_W = 220;
    private static final int PANEL_H = 110;

    private int tickCount = 0;

    public CoopInviteScreen(String hostName, int level) {
        super(class_2561.method_30163("Co-op Invite"));
        this.hostName = hostName;
        this.level    = level;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Centres the panel. For example, a field_22789 of 480 gives panelX = (480 - 220) / 2 =
        // 130.
        panelX = (this.field_22789 - PANEL_W) / 2;
        panelY = (this.field_22790  - PANEL_H) / 2;

        int btnW = 90;
        int btnH = 20;
        // Buttons sit 30 px above the panel's bottom edge and are 20 px tall, which leaves a 10 px
        // margin below them.
        int btnY = panelY + PANEL_H - 30;

        // ACCEPT — green
        this.method_37063(NeonButtonWidget.create(
                class_2561.method_43470("Accept").method_27695(class_124.field_1060, class_124.field_1067),
                button -> {
                    // Sends true for Accept, then calls method_25419. Decline follows the same
                    // order but sends false.
                    ClientPlayNetworking.send(new CoopResponsePayload(true));
                    this.method_25419();
                })
                .dimensions(panelX + 15, btnY, btnW, btnH)
                .build());

        // DECLINE — red
        this.method_37063(NeonButtonWidget.create(
                class_2561.method_43470("Decline").method_27692(class_124.field_1061),
                button -> {
                    ClientPlayNetworking.send(new CoopResponsePayload(false));
                    this.method_25419();
                })
                .dimensions(panelX + PANEL_W - btnW - 15, btnY, btnW, btnH)
                .build());
    }

    @Override
    public void method_25393() {
        super.method_25393();
        tickCount++;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        LeagueTheme.backdrop(context, this.field_22789, this.field_22790);
    }

    @Override
    protected void renderContent(class_332 context, int mouseX, int mouseY, float delta) {
        // Drawing order matters: background, then panel, then superclass content, then text. The
        // text is drawn last so it covers whatever came before.
        method_25420(context, mouseX, mouseY, delta);
        drawPanel(context);
        super.renderContent(context, mouseX, mouseY, delta);
        drawText(context);
    }

    private void drawPanel(class_332 ctx) {
        LeagueTheme.panel(ctx, panelX, panelY, PANEL_W, PANEL_H, LeagueTheme.CYAN);
    }

    private void drawText(class_332 ctx) {
        ctx.method_51448().method_22903();
        // Pushes a 400-unit offset on the third axis so the labels draw in front. The matching
        // method_22909 at the end of the method undoes it, so later drawing is not shifted.
        ctx.method_51448().method_46416(0f, 0f, 400f);
        int cx = panelX + PANEL_W / 2;

        class_2561 title = class_2561.method_43470("CHALLENGER / CO-OP")
                .method_27695(class_124.field_1067, class_124.field_1075);
        ctx.method_27534(field_22793, title, cx, panelY + 10, 0xFFFFFF);

        class_2561 host = class_2561.method_43470("From: ")
                .method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(hostName)
                        .method_27695(class_124.field_1054, class_124.field_1067));
        ctx.method_27534(field_22793, host, cx, panelY + 36, 0xFFFFFF);

        class_2561 lvl = class_2561.method_43470("Level " + level + " Challenge")
                .method_27692(class_124.field_1065);
        ctx.method_27534(field_22793, lvl, cx, panelY + 52, 0xFFFFFF);

        ctx.method_25300(field_22793,
                "Reply before the invitation expires",
                cx, panelY + 67, LeagueTheme.MUTED);

        ctx.method_51448().method_22909();
    }

    @Override
    public boolean method_25421() { return false; }
}
