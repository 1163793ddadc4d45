// Stand-in for the game's Screen (net.minecraft, real one in the game): widgets laid out by init, input routed to them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends clicks, releases and scrolls to children under the pointer, and keys and drags to the
 * focused child; each frame draws background, children and at most one pending tooltip.
 */
public abstract class class_437 implements class_364, class_4068 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected int field_22789;
    protected int field_22790;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;
    private List<class_5481> tooltip;
    private class_8000 tooltipPositioner;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_37067();
        method_25426();
    }

    protected void method_25426() {}

    protected void method_41843() {
        method_37067();
        method_25426();
    }

    protected void method_37067() {
        children.clear();
        focused = null;
    }

    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        children.add(child);
        return child;
    }

    public List<? extends class_364> method_25396() { return children; }

    protected void method_48265(class_364 element) { focus(element); }

    private void focus(class_364 element) {
        if (focused != null) focused.method_25365(false);
        focused = element;
        if (element != null) element.method_25365(true);
    }

    @Override
    public void method_25365(boolean focused) {}

    @Override
    public boolean method_25370() { return false; }

    public void method_25419() { field_22787.method_1507(null); }

    public void method_25393() {}

    public boolean method_25421() { return true; }

    public void method_25432() {}

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_364 child : new ArrayList<>(children))
            if (child instanceof class_4068 drawable) drawable.method_25394(context, mouseX, mouseY, delta);
        if (tooltip != null) {
            context.method_51436(field_22793, tooltip, tooltipPositioner, mouseX, mouseY);
            tooltip = null;
        }
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
    }

    public void method_47942(List<class_5481> tooltip, class_8000 positioner, boolean focused) {
        if (this.tooltip == null || focused) {
            this.tooltip = tooltip;
            this.tooltipPositioner = positioner;
        }
    }

    // Input goes to the child under the pointer (clicks, scrolls) or to the focused one (keys, drags).
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : new ArrayList<>(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                focus(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        dragging = false;
        for (class_364 child : new ArrayList<>(children))
            if (child.method_25405(mouseX, mouseY) && child.method_25406(mouseX, mouseY, button)) return true;
        return false;
    }

    @Override
    public void method_16014(double mouseX, double mouseY) {}

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return dragging && focused != null && button == 0 && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        for (class_364 child : new ArrayList<>(children))
            if (child.method_25405(mouseX, mouseY) && child.method_25401(mouseX, mouseY, horizontal, vertical)) return true;
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // The game's Screen closes on Escape only when its should-close-on-Escape check allows it;
        // this stub closes on every Escape.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        // Unlike the game's Screen, Tab and arrow keys never move focus between children here.
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }
}
