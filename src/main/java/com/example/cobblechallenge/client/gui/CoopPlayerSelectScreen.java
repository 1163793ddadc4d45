/*
 * Lists nearby players in a scrollable, searchable panel and sends a co-op battle request for the
 * player clicked. The constructor copies the player list and stores the NPC id, level and rule
 * flags that go into StartCoopBattlePayload. Typing in the search field calls onSearchChanged,
 * which rebuilds filteredPlayers and resets scrollOffset. contentMouseClicked and drawContent
 * share one row geometry and the same scrollOffset window, so the clicked row is always the one
 * drawn under the cursor. Choosing a player sends the payload and calls method_25419. The cancel
 * button passes parent to field_22787.method_1507.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.network.StartCoopBattlePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class CoopPlayerSelectScreen extends LeagueScreen {

    private final List<class_1657> allNearbyPlayers;
    /**
     * Holds the subset of allNearbyPlayers matching the current query. scrollOffset indexes into
     * it and must stay within 0..maxScroll().
     */
    private List<class_1657> filteredPlayers;
    private final int npcEntityId;
    private final int level;
    private final boolean maxIVs;
    private final boolean allowLegendaries;
    private final boolean levelSync;
    private final class_437 parent;

    private int panelX, panelY;

    private static final int PANEL_W = 260;
    private static final int PANEL_H = 220;
    private static final int ROW_H   = 22;
    private static final int ROW_GAP = 3;
    // List starts below the search field
    private static final int LIST_Y_OFFSET = 52;
    /**
     * Height reserved for the list area. It is used to place the "No player found." message, the
     * scroll track and the scroll hint. Five rows take 4 * 25 + 22 = 122 px, which fits inside it.
     */
    private static final int LIST_MAX_H = 130;

    private int scrollOffset = 0;
    private int tickCount    = 0;

    private class_342 searchField;

    public CoopPlayerSelectScreen(class_437 parent,
                                   List<class_1657> nearbyPlayers,
                                   int npcEntityId,
                                   int level,
                                   boolean maxIVs,
                                   boolean allowLegendaries,
                                   boolean levelSync) {
        super(class_2561.method_30163("Select Co-op Partner"));
        this.parent            = parent;
        // Both lists are new ArrayList copies, so the screen keeps its own list even if the
        // caller's list changes later.
        this.allNearbyPlayers  = new ArrayList<>(nearbyPlayers);
        this.filteredPlayers   = new ArrayList<>(nearbyPlayers);
        this.npcEntityId       = npcEntityId;
        this.level             = level;
        this.maxIVs            = maxIVs;
        this.allowLegendaries  = allowLegendaries;
        this.levelSync         = levelSync;
    }

    @Override
    protected void method_25426() {
        // The search field is rebuilt each time method_25426 runs, so its current text is read
        // first and put back below. This keeps the query across a re-layout.
        String previousQuery = searchField == null ? "" : searchField.method_1882();
        super.method_25426();

        panelX = (this.field_22789 - PANEL_W) / 2;
        panelY = (this.field_22790  - PANEL_H) / 2;

        // Search field below the subtitle
        searchField = new class_342(this.field_22793,
                panelX + 10, panelY + 32, PANEL_W - 20, 16,
                class_2561.method_43470("Search player..."));
        searchField.method_1880(32);
        searchField.method_47404(class_2561.method_43470("Search player name...")
                .method_27692(class_124.field_1063));
        searchField.method_1852(previousQuery);
        // The listener is attached after the old text is restored. Because of this, restoring the
        // text does not call onSearchChanged, and filteredPlayers and scrollOffset keep their
        // current values.
        searchField.method_1863(this::onSearchChanged);
        this.method_37063(searchField);
        this.method_48265(searchField);

        // Cancel button — fixed bottom
        class_4185 cancelBtn = NeonButtonWidget.create(
                class_2561.method_43470("Cancel").method_27692(class_124.field_1080),
                btn -> this.field_22787.method_1507(parent))
                .dimensions(panelX + PANEL_W / 2 - 40, panelY + PANEL_H - 22, 80, 14)
                .build();
        this.method_37063(cancelBtn);
    }

    private void onSearchChanged(String query) {
        // The filtered list may shrink, so the offset goes back to 0. Otherwise it could point
        // past the new maxScroll().
        this.scrollOffset = 0;
        // A null or blank query shows every player again.
        if (query == null || query.isBlank()) {
            this.filteredPlayers = new ArrayList<>(allNearbyPlayers);
        } else {
            // Case-insensitive substring match on the player name. For example, "al" matches
            // "Alex" and "Kalan".
            String lowerQuery = query.toLowerCase(Locale.ROOT);
            this.filteredPlayers = allNearbyPlayers.stream()
                    .filter(p -> p.method_5477().getString().toLowerCase(Locale.ROOT).contains(lowerQuery))
                    .collect(Collectors.toList());
        }
    }

    private int visibleRows() {
        return 5;
    }

    private int maxScroll() {
        // Index of the first row when the list is scrolled to the bottom. For example, 8 filtered
        // players give 8 - 5 = 3, and 4 players give 0.
        return Math.max(0, filteredPlayers.size() - visibleRows());
    }

    @Override
    protected boolean contentMouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolls one row per event regardless of the wheel amount. A positive amount gives signum
        // 1, which lowers the offset and moves toward the top. The result is clamped to
        // 0..maxScroll().
        scrollOffset = Math.max(0, Math.min(maxScroll(), scrollOffset - (int) Math.signum(verticalAmount)));
        return true;
    }

    @Override
    protected boolean contentMouseClicked(double mouseX, double mouseY, int button) {
        // The superclass gets the click first. If it handles the click, no row is picked.
        if (super.contentMouseClicked(mouseX, mouseY, button)) return true;

        if (button == 0) {
            int listX = panelX + 10;
            int listY = panelY + LIST_Y_OFFSET;
            int visible = visibleRows();
            for (int i = 0; i < visible; i++) {
                int idx = scrollOffset + i;
                if (idx >= filteredPlayers.size()) break;
                // Rows are 25 px apart (22 px tall plus a 3 px gap). Row 2 therefore starts at
                // listY + 50. The bounds are inclusive at both ends but the rows don't overlap,
                // because of the gap.
                int rowY = listY + i * (ROW_H + ROW_GAP);
                if (mouseX >= listX && mouseX <= listX + PANEL_W - 20
                        && mouseY >= rowY && mouseY <= rowY + ROW_H) {
                    class_1657 picked = filteredPlayers.get(idx);
                    sendInvite(picked.method_5628(), picked.method_5477().getString());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends the request first. The chat line is only added when field_22787 and its field_1724
     * exist. method_25419 is called either way.
     */
    private void sendInvite(int partnerEntityId, String partnerName) {
        ClientPlayNetworking.send(new StartCoopBattlePayload(
                level, npcEntityId, partnerEntityId,
                maxIVs, allowLegendaries, levelSync));

        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            this.field_22787.field_1724.method_7353(
                    class_2561.method_43470("§6[Co-op] §eSending invite to §a" + partnerName + "§e..."), false);
        }
        this.method_25419();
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
        method_25420(context, mouseX, mouseY, delta);
        drawPanel(context);
        super.renderContent(context, mouseX, mouseY, delta);
        drawContent(context, mouseX, mouseY);
    }

    // ── Panel background ──────────────────────────────────────────────────────

    private void drawPanel(class_332 ctx) {
        LeagueTheme.panel(ctx, panelX, panelY, PANEL_W, PANEL_H, LeagueTheme.CYAN);
    }

    private void drawContent(class_332 ctx, double mouseX, double mouseY) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0f, 0f, 400f);
        int cx = panelX + PANEL_W / 2;

        // Title
        ctx.method_27534(field_22793,
                class_2561.method_43470("CHALLENGER / CO-OP").method_27695(class_124.field_1067, class_124.field_1075),
                cx, panelY + 10, 0xFFFFFF);

        // Subtitle with count
        ctx.method_27534(field_22793,
                class_2561.method_43470("Level " + level + " Co-op Double — " + filteredPlayers.size() + " player(s) in range")
                        .method_27692(class_124.field_1065),
                cx, panelY + 20, 0xFFFFFF);

        // Message placed at the middle of the list area: 52 + 130 / 2 - 4 = 113 px below panelY.
        if (filteredPlayers.isEmpty()) {
            ctx.method_27534(field_22793,
                    class_2561.method_43470("No player found.").method_27695(class_124.field_1080, class_124.field_1056),
                    cx, panelY + LIST_Y_OFFSET + LIST_MAX_H / 2 - 4, 0xAAAAAA);
        }

        int listX = panelX + 10;
        int listY = panelY + LIST_Y_OFFSET;
        int rowW  = PANEL_W - 20;
        int visible = visibleRows();

        for (int i = 0; i < visible; i++) {
            int idx = scrollOffset + i;
            if (idx >= filteredPlayers.size()) break;

            class_1657 p = filteredPlayers.get(idx);
            int rowY = listY + i * (ROW_H + ROW_GAP);
            // Uses the same hit box as contentMouseClicked, so the highlighted row is the one a
            // left click would pick.
            boolean hovered = mouseX >= listX && mouseX <= listX + rowW
                    && mouseY >= rowY && mouseY <= rowY + ROW_H;

            // Row background
            int rowBg = hovered ? 0x994488FF : 0x44224466;
            ctx.method_25294(listX, rowY, listX + rowW, rowY + ROW_H, rowBg);

            // Top accent line, brighter when hovered
            if (hovered) {
                ctx.method_25294(listX, rowY, listX + rowW, rowY + 1, 0xFF88CCFF);
            } else {
                ctx.method_25294(listX, rowY, listX + rowW, rowY + 1, 0xFF334466);
            }

            // Player name and distance
            if (this.field_22787 != null && this.field_22787.field_1724 != null) {
                // Takes the square root of method_5858 relative to field_1724, then truncates it
                // to whole metres for the label. For example, a value of 30 gives 5.47 and is
                // shown as "5m". Rows are only labelled when field_22787 and field_1724 are
                // present.
                float dist = (float) Math.sqrt(p.method_5858(this.field_22787.field_1724));
                String label = p.method_5477().getString() + "  §8(" + (int) dist + "m)";
                ctx.method_27535(field_22793,
                        class_2561.method_43470(label).method_27692(hovered ? class_124.field_1068 : class_124.field_1080),
                        listX + 5, rowY + 7, 0xFFFFFF);
            }
        }

        // Scroll bar
        if (filteredPlayers.size() > visible) {
            int scrollTrackX = panelX + PANEL_W - 12;
            int trackTop     = panelY + LIST_Y_OFFSET;
            int trackH       = LIST_MAX_H;
            ctx.method_25294(scrollTrackX, trackTop, scrollTrackX + 4, trackTop + trackH, 0x44FFFFFF);
            float fraction  = (float) scrollOffset / maxScroll();
            // Thumb size is proportional to the visible share of the list, with a 12 px minimum.
            // Example: 10 players give 130 * 5 / 10 = 65 px. With offset 2 of maxScroll 5, the
            // fraction is 0.4, so thumbY = trackTop + (65 * 0.4) = trackTop + 26.
            int thumbH      = Math.max(12, trackH * visible / filteredPlayers.size());
            int thumbY      = trackTop + (int)((trackH - thumbH) * fraction);
            ctx.method_25294(scrollTrackX, thumbY, scrollTrackX + 4, thumbY + thumbH, 0xFF4488FF);
        }

        // Scroll hint
        if (maxScroll() > 0) {
            // Drawn 4 px below the list area, at panelY + 186, which is above the Cancel button at
            // panelY + 198.
            ctx.method_27534(field_22793,
                    class_2561.method_43470("↑ scroll ↓").method_27692(class_124.field_1063),
                    cx, panelY + LIST_Y_OFFSET + LIST_MAX_H + 4, 0x666666);
        }

        ctx.method_51448().method_22909();
    }

    @Override
    public boolean method_25421() { return false; }
}
