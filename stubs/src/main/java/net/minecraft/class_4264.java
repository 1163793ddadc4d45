// Stand-in for the game's PressableWidget (net.minecraft, real one in the game): a widget pressed by a click or Enter/Space.
package net.minecraft;

/**
 * Enter, Space and keypad Enter press it as in the game, but no click sound plays.
 */
public abstract class class_4264 extends class_339 {
    public class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public abstract void method_25306();

    @Override
    public void method_25348(double mouseX, double mouseY) { method_25306(); }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !field_22764 || (keyCode != 257 && keyCode != 32 && keyCode != 335)) return false;
        method_25306();
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759,
                field_22763 ? 0xFF6F6F6F : 0xFF2F2F2F);
        method_49604(context, class_310.method_1551().field_1772, 2, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
