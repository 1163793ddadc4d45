// Stand-in for the game's ClickableWidget (net.minecraft, real one in the game): a box on screen with a message that takes clicks.
package net.minecraft;

/**
 * Draws nothing while invisible, records hover each frame, then adds its tooltip to the current
 * screen.
 */
public abstract class class_339 implements class_4068, class_364, class_6379, class_8021 {
    private int x;
    private int y;
    protected int field_22758;
    protected int field_22759;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private class_2561 message;
    private boolean hovered;
    private boolean focused;
    private class_7919 tooltip;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    @Override
    public int method_46426() { return x; }

    @Override
    public int method_46427() { return y; }

    public class_2561 method_25369() { return message; }

    public boolean method_49606() { return hovered; }

    @Override
    public boolean method_25370() { return focused; }

    @Override
    public void method_25365(boolean focused) { this.focused = focused; }

    public void method_47400(class_7919 tooltip) { this.tooltip = tooltip; }

    @Override
    public final void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        hovered = method_25405(mouseX, mouseY);
        method_48579(context, mouseX, mouseY, delta);
        class_437 screen = class_310.method_1551().field_1755;
        if (tooltip != null && hovered && screen != null)
            screen.method_47942(tooltip.method_47405(class_310.method_1551()), class_8001.field_41687, false);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** The message, centred in the box less the margin. */
    protected void method_49604(class_332 context, class_327 textRenderer, int xMargin, int color) {
        int left = x + xMargin;
        int right = x + field_22758 - xMargin;
        context.method_27534(textRenderer, message, (left + right) / 2, y + (field_22759 - textRenderer.field_2000) / 2, color);
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22764 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22763 || !field_22764 || button != 0 || !method_25405(mouseX, mouseY)) return false;
        // Unlike the game's widget, which plays the button click sound before running the click
        // action, a click here is silent.
        method_25348(mouseX, mouseY);
        return true;
    }

    public void method_25348(double mouseX, double mouseY) {}
}
