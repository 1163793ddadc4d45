/*
 * Shows the shared static bounty list three rows at a time, with a claim button on each visible
 * row and a Back button to the parent screen. Setup centers a 436x306 panel, clamps the scroll
 * offset and wraps every bounty description to 306 pixels into descriptions. It then builds
 * buttons only for the rows in view. Rendering reads the wrapped lines by the same list index, so
 * latestBounties should only change size together with a call to refresh. Scrolling moves the
 * offset by one row and rebuilds the widgets.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.logic.BountyRecord;
import com.example.cobblechallenge.network.ClaimBountyPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public class BountyScreen extends LeagueScreen {
    /**
     * Public and static, so it is filled from outside this screen; an open screen shows a new list
     * only after refresh rebuilds it.
     */
    public static List<BountyRecord> latestBounties = new ArrayList<>();

    private final class_437 parent;
    private int px;
    private int py;
    private int offset;
    private static final int W = 436;
    private static final int H = 306;
    private static final int ROW = 70;
    /**
     * Holds one wrapped description per bounty, at the same index as latestBounties, and is
     * rebuilt on every setup.
     */
    private final List<List<class_5481>> descriptions = new ArrayList<>();

    public BountyScreen(class_437 parent) {
        super(class_2561.method_43470("Daily Bounties"));
        this.parent = parent;
    }

    public void refresh() {
        // Skips the rebuild while the screen has no client attached, since setup needs it for the
        // font and screen size.
        if (field_22787 != null) {
            method_41843();
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.px = (this.field_22789 - W) / 2;
        this.py = (this.field_22790 - H) / 2;
        // Keep the scroll offset within the range that still shows three rows
        offset = Math.max(0, Math.min(offset, Math.max(0, latestBounties.size() - 3)));
        // Wraps all bounties, not just the visible three, so indexes stay aligned with the list
        // when the offset changes.
        descriptions.clear();
        for (BountyRecord record : latestBounties) {
            descriptions.add(field_22793.method_1728(class_2561.method_43470(record.type.getDescription(record)), 306));
        }
        // Stops early when fewer than three bounties remain past the offset; index is captured per
        // row so the claim sends the absolute list position, not the row.
        for (int row = 0; row < 3 && row + offset < latestBounties.size(); row++) {
            int index = offset + row;
            BountyRecord record = latestBounties.get(index);
            NeonButtonWidget button = NeonButtonWidget.create(class_2561.method_43470(record.claimed ? "Claimed" : record.completed ? "Claim" : "In progress"), b -> {
                ClientPlayNetworking.send(new ClaimBountyPayload(index));
                // Disabling the button right after sending blocks a second claim for the same
                // bounty until the next rebuild sets its state again.
                b.field_22763 = false;
            }).dimensions(px + W - 103, py + 62 + row * ROW, 85, 22).build();
            // Only a completed, unclaimed bounty can be clicked; the label checks claimed first,
            // so a claimed bounty reads "Claimed" even though it is also completed.
            button.field_22763 = record.completed && !record.claimed;
            method_37063(button);
        }
        method_37063(NeonButtonWidget.create(class_2561.method_43470("Back"), b -> field_22787.method_1507(parent))
                .dimensions(px + W - 96, py + H - 32, 80, 22).build());
    }

    @Override
    protected boolean contentMouseScrolled(double x, double y, double horizontal, double vertical) {
        // Signum turns any wheel amount into a single row, and scrolling up (positive) lowers the
        // offset; with 5 bounties the range is 0 to 2, so scrolling down at 2 leaves it at 2.
        int next = Math.max(0, Math.min(Math.max(0, latestBounties.size() - 3), offset - (int) Math.signum(vertical)));
        if (next != offset) {
            offset = next;
            method_41843();
            return true;
        }
        // The scroll is reported as handled even at either end of the list.
        return true;
    }

    @Override
    public void method_25419() {
        // Closing returns to the parent screen instead of leaving the GUI.
        field_22787.method_1507(parent);
    }

    @Override
    protected void renderContent(class_332 c, int mx, int my, float delta) {
        method_25420(c, mx, my, delta);
        LeagueTheme.panel(c, px, py, W, H, LeagueTheme.GOLD);
        LeagueTheme.header(c, field_22793, px, py, W, "CONTRACTS", "Daily bounties / claim your rewards", LeagueTheme.GOLD);
        if (latestBounties.isEmpty()) {
            c.method_25300(this.field_22793, "No bounties available.", this.field_22789 / 2, py + 130, LeagueTheme.MUTED);
        }
        for (int row = 0; row < 3 && row + offset < latestBounties.size(); row++) {
            int i = row + offset;
            // Rows start 55 pixels below the panel top and are 70 apart, each card 64 high,
            // matching the claim buttons placed at 62 plus the same spacing.
            int y = py + 55 + row * ROW;
            BountyRecord record = latestBounties.get(i);
            c.method_25294(px + 14, y, px + W - 14, y + ROW - 6, LeagueTheme.SURFACE);
            c.method_51433(this.field_22793, field_22793.method_27523(record.type.getDisplayName(), 300), px + 22, y + 7, LeagueTheme.TEXT, false);
            List<class_5481> lines = descriptions.get(i);
            for (int l = 0; l < Math.min(2, lines.size()); l++) {
                c.method_51430(this.field_22793, lines.get(l), px + 22, y + 21 + l * 10, LeagueTheme.MUTED, false);
            }
            // A target of zero or less draws an empty bar rather than dividing by zero; completed
            // bounties switch the bar to cyan.
            LeagueTheme.progress(c, px + 22, y + 50, 286, record.target <= 0 ? 0 : (double) record.progress / record.target, record.completed ? LeagueTheme.CYAN : LeagueTheme.GOLD);
            c.method_51433(this.field_22793, record.progress + " / " + record.target, px + W - 100, y + 42, LeagueTheme.MUTED, false);
            // The hover area stops 110 pixels from the right edge, so the tooltip does not cover
            // the count and claim button.
            if (mx >= px + 14 && mx < px + W - 110 && my >= y && my < y + ROW - 6) tooltip(c, descriptions.get(i), mx, my);
        }
        c.method_51433(this.field_22793, "Refreshes daily / server time", px + 16, py + H - 25, LeagueTheme.MUTED, false);
        // The base content is drawn last, on top of the panel and rows.
        super.renderContent(c, mx, my, delta);
    }
}
