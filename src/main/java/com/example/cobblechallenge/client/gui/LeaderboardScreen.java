/*
 * Shows a top-ten win-streak table for one level, chosen from six tabs, plus the player's own rank
 * and record. Init lays out the panel and tabs, then calls refreshData, which clears the table,
 * sets loading and asks the server for the selected level. updateData takes the reply and accepts
 * it only for the level still selected. A tab click changes selectedLevel and re-runs init, which
 * rebuilds the tabs and sends a new request. Rendering draws the backdrop, the glass panel, the
 * widgets, then the table on a raised layer.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.logic.LeaderboardManager;
import com.example.cobblechallenge.network.RequestLeaderboardPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class LeaderboardScreen extends LeagueScreen {

    /**
     * Screen restored by the Back button.
     */
    private final class_437 parent;
    /**
     * Level whose rows are requested and shown; 100 is the tab selected when the screen first
     * opens.
     */
    private int selectedLevel = 100;
    private List<LeaderboardManager.LeaderboardEntry> entries = new ArrayList<>();
    /**
     * Rank from the last accepted reply, or -1, which the footer shows as "> 10".
     */
    private int playerRank = -1;
    /**
     * True from each request until a matching reply arrives. It switches both the empty-table
     * message and the footer between waiting text and final text.
     */
    private boolean loading;

    private int panelX, panelY;
    private static final int PANEL_W = 320;
    private static final int PANEL_H = 300;

    /**
     * Advanced once per tick; it drives the particle and glass-panel animation.
     */
    private int tickCount = 0;

    private static final class_2960 LEADERBOARD_ICON = class_2960.method_60655("cobble_challenge",
            "textures/gui/hall_icon_v3.png");

    public LeaderboardScreen(class_437 parent) {
        super(class_2561.method_43470("HALL OF FAME").method_27695(class_124.field_1065, class_124.field_1067));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // super.method_25426 has already replaced width and height with the league viewport's
        // size, so the 320x300 panel is centred in viewport units.
        panelX = (field_22789 - PANEL_W) / 2;
        panelY = (field_22790 - PANEL_H) / 2;

        // Runs on every init, including the one a tab click triggers, so each rebuild drops the
        // old rows and requests fresh ones.
        refreshData();

        // Level tabs (colors dynamically handled)
        {
            int[] levels = { 50, 60, 70, 80, 90, 100 };
            int tabW = 40;
            int tabH = 20;
            int tabGap = 5;
            // Six 40-pixel tabs with 5-pixel gaps take 265 pixels, so startX is panelX + 27 (55/2
            // rounded down).
            int totalTabsW = (tabW * levels.length) + (tabGap * (levels.length - 1));
            int startX = panelX + (PANEL_W - totalTabsW) / 2;

            for (int i = 0; i < levels.length; i++) {
                int lvl = levels[i];

                class_4185 tab = NeonButtonWidget
                        .create(class_2561.method_43470(String.valueOf(lvl))
                                        .method_27692(lvl == selectedLevel ? class_124.field_1065 : class_124.field_1080),
                                b -> {
                                    selectedLevel = lvl;
                                    // Rebuilding all widgets lets each tab's colour, selected flag
                                    // and enabled state follow the new level, and it requests that
                                    // level's data through refreshData.
                                    method_41843();
                                })
                        .selected(lvl == selectedLevel)
                        .dimensions(startX + i * (tabW + tabGap), panelY + 52, tabW, tabH)
                        .build();

                tab.field_22763 = lvl != selectedLevel; // Disable currently selected tab ("Dim" look)
                method_37063(tab);
            }
        }

        method_37063(NeonButtonWidget
                .create(class_2561.method_43470("◀ BACK").method_27692(class_124.field_1080),
                        b -> field_22787.method_1507(parent))
                .dimensions(panelX + 130, panelY + PANEL_H - 25, 60, 20).build());
    }

    /**
     * Replies for any other level are dropped, because the user may have switched tabs after the
     * request went out. Accepted entries are copied into an unmodifiable list.
     */
    public void updateData(int level, List<LeaderboardManager.LeaderboardEntry> entries, int rank) {
        if (level == selectedLevel) {
            this.entries = List.copyOf(entries);
            this.playerRank = rank;
            loading = false;
        }
    }

    private void refreshData() {
        entries = List.of();
        playerRank = -1;
        loading = true;
        ClientPlayNetworking.send(new RequestLeaderboardPayload(selectedLevel));
    }

    @Override
    public void method_25393() {
        super.method_25393();
        tickCount++;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        LeagueTheme.backdrop(context, field_22789, field_22790);
        NeonUIUtils.drawAmbientParticles(context, field_22789, field_22790, tickCount);
    }

    @Override
    protected void renderContent(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        drawPanel(context);
        super.renderContent(context, mouseX, mouseY, delta);
        drawLeaderboard(context);
    }

    private void drawPanel(class_332 ctx) {
        NeonUIUtils.drawGlassPanel(ctx, panelX, panelY, PANEL_W, PANEL_H, tickCount);
    }

    private void drawLeaderboard(class_332 ctx) {
        // The table is drawn with a +400 depth offset so it sits above the panel and widgets drawn
        // before it. The matching pop at the end restores the matrix stack.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0, 0, 400.0f);

        int centerX = panelX + PANEL_W / 2;

        // Title
        LeagueTheme.header(ctx, field_22793, panelX, panelY, PANEL_W, "RANKINGS", "Hall of Fame", LeagueTheme.GOLD);

        // Level subtitle

        class_2561 subTitle = class_2561.method_43470("Win streaks / Level " + selectedLevel)
                .method_27695(class_124.field_1080, class_124.field_1056);
        ctx.method_27534(field_22793, subTitle, centerX, panelY + 81, 0xAAAAAA);

        int margin = 20;
        int listY = panelY + 100;
        int rowH = 14;

        // Headers
        ctx.method_51439(field_22793, class_2561.method_43470("RANG").method_27692(class_124.field_1063), panelX + margin,
                listY - 12, 0xFFFFFF, false);
        ctx.method_51439(field_22793, class_2561.method_43470("JOUEUR").method_27692(class_124.field_1063), panelX + margin + 40,
                listY - 12, 0xFFFFFF, false);
        ctx.method_51439(field_22793, class_2561.method_43470("STREAK").method_27692(class_124.field_1063),
                panelX + PANEL_W - margin - 50, listY - 12, 0xFFFFFF, false);

        ctx.method_25294(panelX + margin - 5, listY - 2, panelX + PANEL_W - margin + 5, listY - 1, 0x44FFFFFF);

        if (entries.isEmpty()) {
            ctx.method_27534(field_22793,
                    class_2561.method_43470(loading ? "Chargement des records..." : "Aucun record pour le moment...")
                            .method_27695(class_124.field_1063, class_124.field_1056),
                    centerX, listY + 40, 0xFFFFFF);
        }

        // At most ten rows are drawn, even if the reply holds more. Rows are 14 pixels apart from
        // listY, so the fifth row (i=4) sits at listY+56, and even-indexed rows get a faint
        // stripe.
        for (int i = 0; i < Math.min(10, entries.size()); i++) {
            LeaderboardManager.LeaderboardEntry entry = entries.get(i);
            int y = listY + i * rowH;

            if (i % 2 == 0) {
                ctx.method_25294(panelX + 10, y - 2, panelX + PANEL_W - 10, y + rowH - 2, 0x11FFFFFF);
            }

            class_124 color = class_124.field_1068;

            // The top three get their own colours and a marker prefix; every other row uses the
            // default colour.
            if (i == 0)
                color = class_124.field_1065;
            else if (i == 1)
                color = class_124.field_1080;
            else if (i == 2)
                color = class_124.field_1079;

            String rankPrefix = (i < 3) ? "✦ " : "  ";

            ctx.method_51439(field_22793, class_2561.method_43470(rankPrefix + (i + 1)).method_27692(color),
                    panelX + margin, y, 0xFFFFFF, true);

            // Names are trimmed to 170 pixels so they stop before the streak column.
            ctx.method_51439(field_22793, class_2561.method_43470(field_22793.method_27523(entry.name, 170)).method_27692(color),
                    panelX + margin + 40, y, 0xFFFFFF, false);

            ctx.method_51439(field_22793, class_2561.method_43470(entry.streak + " Wins").method_27692(color),
                    panelX + PANEL_W - margin - 55, y, 0xFFFFFF, false);
        }

        int personalY = panelY + PANEL_H - 50;

        ctx.method_25294(panelX + 10, personalY - 4, panelX + PANEL_W - 10, personalY + 16, 0x3300AAFF);
        ctx.method_49601(panelX + 10, personalY - 4, PANEL_W - 20, 20, 0x8800AAFF);

        // While loading the rank shows an ellipsis; a rank of -1 shows "> 10"; any other value
        // shows the number.
        String myRankStr = loading ? "..." : (playerRank == -1 ? "> 10" : String.valueOf(playerRank));
        String record = "—";

        // The record comes from matching the player's UUID string against the received entries. It
        // stays a dash while loading or when the player is not among them.
        if (!loading && field_22787.field_1724 != null) {
            for (LeaderboardManager.LeaderboardEntry entry : entries) {
                if (field_22787.field_1724.method_5845().equals(entry.uuid)) {
                    record = Integer.toString(entry.streak);
                    break;
                }
            }
        }

        class_2561 meText = class_2561.method_43470("VOTRE RECORD : ").method_27692(class_124.field_1075);
        class_2561 rankText = class_2561.method_43470("Rang #" + myRankStr)
                .method_27695(class_124.field_1068, class_124.field_1067);
        class_2561 myStreakText = class_2561.method_43470("  |  " + record + " Wins").method_27692(class_124.field_1054);

        // The three footer pieces are measured together and drawn side by side starting at centerX
        // minus half their total width, which centres the whole line. Pieces of 90, 50 and 40
        // pixels start at centerX-90.
        int totalW = field_22793.method_27525(meText) + field_22793.method_27525(rankText) + field_22793.method_27525(myStreakText);
        int startMeX = centerX - totalW / 2;

        ctx.method_51439(field_22793, meText, startMeX, personalY + 2, 0xFFFFFF, true);
        ctx.method_51439(field_22793, rankText, startMeX + field_22793.method_27525(meText), personalY + 2, 0xFFFFFF, true);
        ctx.method_51439(field_22793, myStreakText, startMeX + field_22793.method_27525(meText) + field_22793.method_27525(rankText),
                personalY + 2, 0xFFFFFF, true);

        ctx.method_51448().method_22909();
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
