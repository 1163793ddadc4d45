/*
 * Lets the player set up a battle against an NPC, or invite nearby players to a co-op one, and
 * links to the shop, rankings, bounties, weekly and history views. Setup builds level buttons only
 * when the trainer has no preset level, four rule switches that write straight into instance
 * fields, and start and co-op buttons that are enabled once a level is set. Choosing a level
 * stores it and rebuilds every widget so the highlighted and enabled states follow it. Starting
 * sends the level, the NPC entity id and the rule flags, then closes. Rendering shows the NPC
 * model, streak, points, base reward and whether the chosen rules qualify for streaks.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.client.ClientShopState;
import com.example.cobblechallenge.client.FeatureClientRequests;
import com.example.cobblechallenge.logic.StreakRules;
import com.example.cobblechallenge.network.StartBattlePayload;
import com.example.cobblechallenge.network.StartCoopBattlePayload;
import com.example.cobblechallenge.util.CobbleChallengeConfig;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_490;
import net.minecraft.class_638;
import net.minecraft.class_746;

public class ChallengeScreen extends LeagueScreen {
    private final class_1297 npcEntity;
    /**
     * Zero means the player picks the level; any positive value is shown as a fixed challenge and
     * skips the level buttons.
     */
    private final int fixedLevel;
    /**
     * Starts at the preset, so a fixed trainer is ready to start at once, while a preset of 0
     * leaves start disabled until a level is picked.
     */
    private int selectedLevel;
    private boolean maxIVs;
    private boolean allowLegendaries;
    private boolean doubleBattle;
    /**
     * Rule flags are fields rather than widget state, so they keep their values when the widgets
     * are rebuilt after a level click.
     */
    private boolean levelSync = true;

    /**
     * Static values filled from outside this screen; they are only read here for the streak and
     * points display.
     */
    public static int currentClientStreak;
    public static int currentClientPoints;

    private int panelX;
    private int panelY;
    private static final int PANEL_W = 508;
    private static final int PANEL_H = 316;
    private class_4185 startButton;
    private final class_4185[] levelButtons = new class_4185[10];

    public ChallengeScreen(class_1297 npcEntity, int presetLevel) {
        super(class_2561.method_43470("Challenger League"));
        this.npcEntity = npcEntity;
        this.fixedLevel = presetLevel;
        this.selectedLevel = presetLevel;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        panelX = (this.field_22789 - PANEL_W) / 2;
        panelY = (this.field_22790 - PANEL_H) / 2;
        int x = panelX + 164;
        int y = panelY;
        // Level choice is only offered when the trainer has no preset level
        if (fixedLevel == 0) {
            for (int i = 0; i < 10; i++) {
                // Levels run 10 to 100 in a grid of five columns; for example i = 7 gives Lv 80 at
                // column 2 (x + 128) and row 1 (y + 98).
                int level = (i + 1) * 10;
                levelButtons[i] = NeonButtonWidget.create(class_2561.method_43470("Lv " + level), b -> {
                    selectedLevel = level;
                    // Rebuilding is what moves the highlight and enabled state to the new level
                    // and enables start and co-op.
                    method_41843();
                }).selected(selectedLevel == level).dimensions(x + i % 5 * 64, y + 71 + i / 5 * 27, 60, 23).build();
                // The currently chosen level's button is disabled, so it cannot be picked again.
                levelButtons[i].field_22763 = selectedLevel != level;
                method_37063(levelButtons[i]);
            }
        }
        method_37063(NeonSwitchWidget.create(class_2561.method_43470("Perfect IVs"), maxIVs, v -> maxIVs = v).dimensions(x, y + 150, 154, 24).build());
        method_37063(NeonSwitchWidget.create(class_2561.method_43470("Legendaries"), allowLegendaries, v -> allowLegendaries = v).dimensions(x + 164, y + 150, 154, 24).build());
        method_37063(NeonSwitchWidget.create(class_2561.method_43470("Level sync"), levelSync, v -> levelSync = v).dimensions(x, y + 180, 154, 24).build());
        method_37063(NeonSwitchWidget.create(class_2561.method_43470("Double battle"), doubleBattle, v -> doubleBattle = v).dimensions(x + 164, y + 180, 154, 24).build());
        startButton = NeonButtonWidget.create(class_2561.method_43470("START BATTLE"), b -> onStartBattle())
                .primary()
                .dimensions(x, y + 216, 154, 28).build();
        startButton.field_22763 = selectedLevel > 0;
        method_37063(startButton);
        NeonButtonWidget coop = NeonButtonWidget.create(class_2561.method_43470("Invite a partner"), b -> onCoopInvite()).dimensions(x + 164, y + 216, 154, 28).build();
        // Co-op needs both a chosen level and the co-op option turned on in the config.
        coop.field_22763 = selectedLevel > 0 && CobbleChallengeConfig.enableCoop;
        method_37063(coop);
        int nav = panelX + 16;
        int bottom = y + 280;
        NeonButtonWidget shop = NeonButtonWidget.create(class_2561.method_43470("Shop"), b -> field_22787.method_1507(new ChallengeShopScreen(this, npcEntity))).dimensions(nav, bottom, 75, 22).build();
        shop.field_22763 = ClientShopState.enableShop;
        method_37063(shop);
        method_37063(NeonButtonWidget.create(class_2561.method_43470("Rankings"), b -> field_22787.method_1507(new LeaderboardScreen(this))).dimensions(nav + 79, bottom, 75, 22).build());
        method_37063(NeonButtonWidget.create(class_2561.method_43470("Bounties"), b -> field_22787.method_1507(new BountyScreen(this))).dimensions(nav + 158, bottom, 75, 22).build());
        // Weekly and History open no screen from here; they only send a feature request with empty
        // extra arguments.
        method_37063(NeonButtonWidget.create(class_2561.method_43470("Weekly"), b -> requestFeature("weekly")).dimensions(nav + 237, bottom, 75, 22).build());
        method_37063(NeonButtonWidget.create(class_2561.method_43470("History"), b -> requestFeature("history")).dimensions(nav + 316, bottom, 75, 22).build());
        method_37063(NeonButtonWidget.create(class_2561.method_43470("Close"), b -> method_25419()).dimensions(nav + 395, bottom, 75, 22).build());
    }

    private void requestFeature(String action) {
        FeatureClientRequests.send(action, "", "");
    }

    private void onStartBattle() {
        // Repeats the start button's condition and also covers a screen opened without an NPC.
        if (selectedLevel <= 0 || npcEntity == null) return;
        ClientPlayNetworking.send(new StartBattlePayload(selectedLevel, npcEntity.method_5628(), maxIVs, allowLegendaries, levelSync, doubleBattle));
        method_25419();
    }

    private void onCoopInvite() {
        if (selectedLevel <= 0) {
            // Without a level the player gets a chat message instead of an invite.
            if (field_22787 != null && field_22787.field_1724 != null) field_22787.field_1724.method_7353(class_2561.method_43470("\u00a7c[Co-op] Please select a difficulty first!"), false);
            return;
        }
        if (field_22787 == null || field_22787.field_1724 == null || npcEntity == null) return;
        class_638 world = field_22787.field_1687;
        if (world == null) return;
        class_746 self = field_22787.field_1724;
        int radius = CobbleChallengeConfig.coopInviteRadiusBlocks;
        // Compared against squared distances to avoid a square root; casting before multiplying
        // keeps large radii from overflowing int, e.g. radius 16 gives 256.0.
        double radiusSq = (double) radius * radius;
        List<class_1657> nearby = new ArrayList<>();
        for (class_1657 p : world.method_18456()) {
            // The local player is skipped by UUID so they cannot invite themselves.
            if (p.method_5667().equals(self.method_5667())) continue;
            if (p.method_5858(self) <= radiusSq) nearby.add(p);
        }
        // Nearest players come first, both for the single direct invite and for the order in the
        // selection screen.
        nearby.sort((a, b) -> Double.compare(a.method_5858(self), b.method_5858(self)));
        if (nearby.isEmpty()) {
            self.method_7353(class_2561.method_43470("\u00a7c[Co-op] No player found within " + radius + " blocks!"), false);
            return;
        }
        // A single candidate is invited directly; several open a selection screen
        if (nearby.size() == 1) {
            class_1657 target = nearby.get(0);
            // Exactly one nearby player is invited straight away with the current level and rule
            // flags, and the screen closes.
            ClientPlayNetworking.send(new StartCoopBattlePayload(selectedLevel, npcEntity.method_5628(), target.method_5628(), maxIVs, allowLegendaries, levelSync));
            self.method_7353(class_2561.method_43470("\u00a76[Co-op] \u00a7eSending invite to \u00a7a" + target.method_5477().getString() + "\u00a7e..."), false);
            method_25419();
        } else {
            // With two or more candidates, the choice goes to a selection screen that receives the
            // same level, NPC id and rules.
            field_22787.method_1507(new CoopPlayerSelectScreen(this, nearby, npcEntity.method_5628(), selectedLevel, maxIVs, allowLegendaries, levelSync));
        }
    }

    @Override
    protected void renderContent(class_332 c, int mx, int my, float delta) {
        method_25420(c, mx, my, delta);
        LeagueTheme.panel(c, panelX, panelY, PANEL_W, PANEL_H, LeagueTheme.CYAN);
        String name = npcEntity == null ? "Choose your next challenge" : npcEntity.method_5477().getString();
        LeagueTheme.header(c, field_22793, panelX, panelY, PANEL_W, "LEAGUE / ARENA", name, LeagueTheme.CYAN);
        int x = panelX + 164;
        LeagueTheme.panel(c, panelX + 16, panelY + 58, 132, 146, LeagueTheme.CYAN);
        // The NPC model is only drawn when the entity is a living entity; other entities leave the
        // frame empty.
        if (npcEntity instanceof class_1309) {
            class_490.method_2486(c, panelX + 20, panelY + 62, panelX + 144, panelY + 198, 43, 0.0F, mx, my, (class_1309) npcEntity);
        }
        c.method_51433(this.field_22793, fixedLevel == 0 ? "01 / DIFFICULTY" : "01 / FIXED CHALLENGE", x, panelY + 56, LeagueTheme.MUTED, false);
        // A preset level shows as a fixed label, while a picked level shows the selected-level
        // line instead.
        if (fixedLevel > 0) {
            c.method_51433(this.field_22793, "LEVEL " + fixedLevel, x + 8, panelY + 81, LeagueTheme.GOLD, false);
            c.method_51433(this.field_22793, "This trainer sets the difficulty.", x + 8, panelY + 103, LeagueTheme.MUTED, false);
        } else if (selectedLevel > 0) {
            c.method_51439(this.field_22793, class_2561.method_43469("cobble_challenge.ui.selected_level", selectedLevel), x, panelY + 123, LeagueTheme.GOLD, false);
        }
        c.method_51433(this.field_22793, "02 / BATTLE RULES", x, panelY + 134, LeagueTheme.MUTED, false);
        c.method_51433(this.field_22793, "WIN STREAK", panelX + 20, panelY + 216, LeagueTheme.MUTED, false);
        c.method_51433(this.field_22793, Integer.toString(currentClientStreak), panelX + 20, panelY + 231, LeagueTheme.GOLD, false);
        // The bar shows progress within each block of five wins; a streak of 7 gives 7 % 5 = 2,
        // filling 0.4 of the bar.
        LeagueTheme.progress(c, panelX + 20, panelY + 247, 120, currentClientStreak % 5 / 5.0, LeagueTheme.GOLD);
        // The base reward for the selected level comes from the client shop state; with no level a
        // prompt to choose one is shown.
        class_2561 reward = selectedLevel > 0 ? class_2561.method_43469("cobble_challenge.ui.base_reward", ClientShopState.baseReward(selectedLevel)) : class_2561.method_43471("cobble_challenge.ui.choose_level");
        c.method_51439(this.field_22793, reward, x, panelY + 255, LeagueTheme.MUTED, false);
        // Evaluated every frame, so flipping a switch updates the eligibility text without a
        // rebuild; streaks also have to be enabled on the shop state.
        boolean eligible = ClientShopState.enableStreaks && StreakRules.eligible(selectedLevel, levelSync, maxIVs, allowLegendaries);
        class_2561 eligibility = class_2561.method_43471(eligible ? "cobble_challenge.ui.streak_eligible" : "cobble_challenge.ui.streak_rules");
        // The message is cut to 318 pixels so it stays inside the panel.
        c.method_51433(this.field_22793, field_22793.method_27523(eligibility.getString(), 318), x, panelY + 267, eligible ? LeagueTheme.CYAN : LeagueTheme.MUTED, false);
        c.method_51433(this.field_22793, currentClientPoints + " CP", panelX + 20, panelY + 260, LeagueTheme.CYAN, false);
        super.renderContent(c, mx, my, delta);
    }
}
