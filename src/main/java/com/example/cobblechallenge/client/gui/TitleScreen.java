/*
 * Lets the player pick a title from a fixed list laid out in two columns inside a centered 340×235
 * panel. Each button sends SetTitlePayload with its id and then calls method_25419. A title that
 * is not in unlockedTitles is relabeled as locked and gets field_22763 set to false; the currently
 * preferred id is wrapped in "> <" and marked selected. Rendering draws the themed backdrop, the
 * panel, a heading and a divider, and then defers to the parent.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.network.SetTitlePayload;

import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;

public class TitleScreen extends LeagueScreen {
    private final String currentPreferred;
    private final Set<String> unlockedTitles;
    /**
     * This counts method_25393 calls since the screen was built.
     */
    private int tickCount = 0;

    private static final int PANEL_W = 340;
    private static final int PANEL_H = 235;
    private int panelX, panelY;

    public TitleScreen(String currentPreferred, Set<String> unlockedTitles) {
        super(class_2561.method_30163("Select Prestige Title"));
        this.currentPreferred = currentPreferred;
        this.unlockedTitles = unlockedTitles;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // The panel is centered, so a width of 854 gives panelX = (854 - 340) / 2 = 257.
        panelX = (this.field_22789 - PANEL_W) / 2;
        panelY = (this.field_22790 - PANEL_H) / 2;

        // The columns start 160 apart and buttons are 150 wide, leaving a 10 gap; rows step by 24,
        // which is the 20 height plus 4.
        int startX_Col1 = panelX + 15;
        int startX_Col2 = panelX + 175;
        int startY = panelY + 45;

        // Supported badges.
        addTitleButton("Auto (Highest)", "AUTO", startX_Col1, startY, true);
        addTitleButton("§bChampion", "cc_champion", startX_Col2, startY, unlockedTitles.contains("cc_champion"));

        addTitleButton("§dUnstoppable", "cc_unstoppable", startX_Col1, startY + 24, unlockedTitles.contains("cc_unstoppable"));
        addTitleButton("§cElite Trainer", "cc_elite", startX_Col2, startY + 24, unlockedTitles.contains("cc_elite"));

        addTitleButton("§6On Fire", "cc_on_fire", startX_Col1, startY + 48, unlockedTitles.contains("cc_on_fire"));
        addTitleButton("§eRising Star", "cc_rising", startX_Col2, startY + 48, unlockedTitles.contains("cc_rising"));

        addTitleButton("§7Veteran", "cc_veteran", startX_Col1, startY + 72, unlockedTitles.contains("cc_veteran"));
        addTitleButton("None (Hidden)", "NONE", startX_Col2, startY + 72, true);

        // The ninth entry sits alone in the first column of a fifth row, at startY + 96.
        addTitleButton("Weekly Challenger", "cc_weekly", startX_Col1, startY + 96, unlockedTitles.contains("cc_weekly"));

        // x = panelX + 120 centers the 100-wide button; its top at panelY + 179 keeps its bottom
        // at 199, inside the 235 height.
        this.method_37063(NeonButtonWidget.create(class_2561.method_30163("Close"), button -> method_25419())
                .dimensions(panelX + (PANEL_W - 100) / 2, startY + 134, 100, 20).build());
    }

    @Override
    public void method_25393() {
        super.method_25393();
        tickCount++;
    }

    /**
     * This method adds a button directly to the screen.
     * Because it is a child, Minecraft will render it automatically.
     */
    private void addTitleButton(String label, String id, int x, int y, boolean unlocked) {
        // When locked, formatting codes are stripped and "§8" and " (Locked)" are added, so
        // "§bChampion" becomes "§8Champion (Locked)".
        String displayLabel = unlocked ? label : "§8" + label.replaceAll("§[0-9a-fk-or]", "") + " (Locked)";
        // The match is on id, not label, so a stored "AUTO" highlights the Auto button.
        if (currentPreferred.equals(id)) {
            displayLabel = "§a> " + displayLabel + " §a<";
        }

        class_4185 btn = NeonButtonWidget.create(class_2561.method_43470(displayLabel), button -> {
                    ClientPlayNetworking.send(new SetTitlePayload(id));
                    this.method_25419();
                }).selected(currentPreferred.equals(id))
                .dimensions(x, y, 150, 20).build();

        // This follows the unlocked flag passed in, so locked entries get false.
        btn.field_22763 = unlocked;

        this.method_37063(btn);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // This replaces the parent's version; renderContent calls it first, so the panel is drawn
        // over it.
        LeagueTheme.backdrop(context, field_22789, field_22790);
    }

    @Override
    protected void renderContent(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);

        // Draw the background panel
        LeagueTheme.panel(context, panelX, panelY, PANEL_W, PANEL_H, LeagueTheme.GOLD);
        context.method_51433(this.field_22793, "CHALLENGER / PRESTIGE", panelX + 16, panelY + 14, LeagueTheme.GOLD, false);
        // The divider is one unit high, at panelY + 32, inset 16 from each panel edge.
        context.method_25294(panelX + 16, panelY + 32, panelX + PANEL_W - 16, panelY + 33, LeagueTheme.BORDER);

        super.renderContent(context, mouseX, mouseY, delta);
    }
}
