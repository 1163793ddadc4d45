/*
 * Wraps a screen's draw context so drawing happens in the league viewport's scaled coordinates
 * while writing into the owner's vertex buffers.
 */
package com.example.cobblechallenge.client.gui;

import net.minecraft.class_310;
import net.minecraft.class_332;

/** Draw context that applies the league viewport's scale and maps clip coordinates through it. */
final class LeagueDrawContext extends class_332 {
    private final LeagueViewport viewport;
    LeagueDrawContext(class_310 client, class_332 owner, LeagueViewport viewport) {
        super(client, owner.method_51450()); this.viewport=viewport;
        // The owner's position and normal matrices are copied before the scale is applied, so any
        // transform already in effect is kept and the scale stacks on top.
        method_51448().method_23760().method_23761().set(owner.method_51448().method_23760().method_23761());
        method_51448().method_23760().method_23762().set(owner.method_51448().method_23760().method_23762());
        method_51448().method_22905(viewport.scale(), viewport.scale(), 1f);
    }
    /**
     * Reports the viewport's logical size, so code that centres or clamps against the screen size
     * works in viewport units.
     */
    @Override public int method_51421() { return viewport.width(); }
    @Override public int method_51443() { return viewport.height(); }
    /**
     * Scissor rectangles arrive in viewport units and pass through clipStart and clipEnd before
     * reaching the base class.
     */
    @Override public void method_44379(int x1, int y1, int x2, int y2) { super.method_44379(viewport.clipStart(x1),viewport.clipStart(y1),viewport.clipEnd(x2),viewport.clipEnd(y2)); }
    @Override public boolean method_58135(int x, int y) { return super.method_58135(viewport.clipStart(x), viewport.clipStart(y)); }
}
