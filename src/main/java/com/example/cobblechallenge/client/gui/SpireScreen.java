/*
 * Shows the spire status panel and turns its controls into server requests. method_25426 builds a
 * centered SpireLayout and adds one SkyLeagueButton per control it returns. renderContent reads
 * that layout to place the backdrop, the current and record floors, and either a perk prompt or a
 * strip of five floor markers with rule lines. All values shown come from the constructor
 * snapshot, so the screen does not update while it is open. method_25426 must run before
 * renderContent, because renderContent dereferences layout.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.network.SpireActionPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_7919;

/** Client screen for the Infinite Spire. */
public class SpireScreen extends LeagueScreen {
    private static final class_2960 BACKDROP = class_2960.method_60655(
            "cobble_challenge",
            "textures/gui/sky_league/spire-clean-v1.png"
    );
    private static final int INK = 0xFF132B4C;
    private static final int MUTED = 0xFF263F59;

    /**
     * These values are fixed at construction; every label, marker state and control list is
     * derived from them.
     */
    private final boolean hasActiveRun;
    private final boolean perkPending;
    private final int currentFloor;
    private final int bestFloor;
    private final int npcEntityId;
    /**
     * This is assigned in method_25426 and recomputed from the current size each time that method
     * runs.
     */
    private SpireLayout layout;

    public SpireScreen(boolean hasActiveRun, int currentFloor, int bestFloor,
                       int npcEntityId, boolean perkPending) {
        super(class_2561.method_43470("Infinite Spire"));
        this.hasActiveRun = hasActiveRun;
        this.currentFloor = currentFloor;
        this.bestFloor = bestFloor;
        this.npcEntityId = npcEntityId;
        this.perkPending = perkPending;
    }

    /**
     * The key is prefixed before lookup and args are passed through, so tr("next_boss", n) looks
     * up "cobble_challenge.spire.next_boss" with n as its argument.
     */
    private static class_2561 tr(String key, Object... args) {
        return SkyLeagueText.font(class_2561.method_43469("cobble_challenge.spire." + key, args));
    }

    private static class_2561 label(String literal) {
        return SkyLeagueText.font(class_2561.method_43470(literal));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        layout = SpireLayout.centered(field_22789, field_22790);
        // Which controls exist depends on hasActiveRun and perkPending; their positions come from
        // the layout.
        for (SpireLayout.Control control : layout.controls(hasActiveRun, perkPending)) {
            // Any action not listed, including "CLOSE", falls to the default "close" label; START
            // reads "continue" or "begin" depending on whether a run is active.
            class_2561 text = switch (control.action()) {
                case "START" -> tr(hasActiveRun ? "continue" : "begin");
                case "ABANDON" -> tr("abandon");
                case "PERK_REST" -> tr("rest");
                case "PERK_RECOVERY" -> tr("recovery");
                case "PERK_RISK" -> tr("risk");
                default -> tr("close");
            };
            // Every action except CLOSE is sent with npcEntityId so the server can tell which NPC
            // it targets; method_25419 is then called for every control, CLOSE included.
            SkyLeagueButton widget = new SkyLeagueButton(control, text, button -> {
                if (!control.action().equals("CLOSE")) {
                    ClientPlayNetworking.send(new SpireActionPayload(control.action(), npcEntityId));
                }
                method_25419();
            });
            // Only PERK_ controls get this extra class_7919 built from their own label text.
            if (control.action().startsWith("PERK_")) widget.method_47400(class_7919.method_47407(text));
            method_37063(widget);
        }
    }

    private void centered(class_332 context, class_2561 text, SpireLayout.Box box, int color, float scale) {
        SkyLeagueText.centered(context, field_22793, text, box, color, scale);
    }

    @Override
    protected void renderContent(class_332 context, int mouseX, int mouseY, float delta) {
        // This is drawn first so that everything after it lands on top.
        method_25420(context, mouseX, mouseY, delta);
        int x = layout.x();
        int y = layout.y();
        context.method_25293(BACKDROP, x, y, SpireLayout.WIDTH, SpireLayout.HEIGHT, 0.0f, 0.0f, 1536, 1024, 1536, 1024);

        centered(context, label("INFINITE"), layout.titleLine(0), INK, 1.25f);
        centered(context, label("SPIRE"), layout.titleLine(1), INK, 1.25f);

        centered(context, tr("floor"), layout.floorTitle(), MUTED, 1.0f);
        // During a run the floor is clamped to at least 1, so currentFloor 0 shows "1"; with no
        // run the value is always 1.
        centered(context, label(Integer.toString(hasActiveRun ? Math.max(1, currentFloor) : 1)), layout.floorScore(), INK, 2.5f);
        centered(context, tr(hasActiveRun ? "ongoing" : "new_run"), layout.runStatus(), MUTED, 1.0f);
        centered(context, tr("record"), layout.recordTitle(), INK, 1.0f);
        // Negative records are shown as 0.
        centered(context, label(Integer.toString(Math.max(0, bestFloor))), layout.recordScore(), INK, 2.5f);
        centered(context, tr("cleared"), layout.recordUnit(), MUTED, 1.0f);

        // While a perk choice is pending, only the perk title is drawn here, and the boss line,
        // floor strip and rules are skipped.
        if (perkPending) {
            centered(context, tr("choose_perk"), layout.perkTitle(), INK, 1.0f);
        } else {
            centered(context, tr("next_boss", SpireLayout.nextBoss(currentFloor)), layout.bossTitle(), INK, 1.1f);
            long first = SpireLayout.firstFloor(currentFloor);
            // This fills a strip one unit high, from x+47 to x+255 at y+248, before the markers
            // are drawn over it.
            context.method_25294(x + 47, y + 248, x + 255, y + 249, 0xFFB18B50);
            for (int i = 0; i < 5; i++) {
                long floor = first + i;
                SpireLayout.Box marker = layout.floorMarker(i);
                // 2 marks the clamped current floor, 1 marks earlier floors during an active run,
                // and 0 marks the rest. For example, if firstFloor returned 6 and currentFloor is
                // 8 in a run, the markers read 1,1,2,0,0; with no run, the earlier floors become
                // 0.
                int state = floor == Math.max(1, currentFloor) ? 2
                        : (floor < currentFloor && hasActiveRun ? 1 : 0);
                SkyLeagueButton.surface(context, marker.x(), marker.y(), marker.width(), marker.height(), state);
                // The label box is inset 5 on each side and 4 top and bottom; state 0 uses INK,
                // and 1 and 2 use white.
                centered(context, label(Long.toString(floor)),
                        new SpireLayout.Box(marker.x() + 5, marker.y() + 4, marker.width() - 10, marker.height() - 8),
                        state == 0 ? INK : 0xFFFFFFFF, 1.2f);
                // The caption is drawn once, on the fifth iteration, at its own layout box.
                if (i == 4) {
                    centered(context, label("BOSS"), layout.bossCaption(), 0xFF84272B, 1.0f);
                }
            }
            centered(context, tr("bag_rule"), layout.rulesLine(0), MUTED, 1.0f);
            centered(context, tr(hasActiveRun ? "healing_rule" : "initial_healing_rule"), layout.rulesLine(1), MUTED, 1.0f);
        }
        // This is called last, so whatever the parent draws comes after all of this screen's
        // content.
        super.renderContent(context, mouseX, mouseY, delta);
    }
}
