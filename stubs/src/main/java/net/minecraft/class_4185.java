// Stand-in for the game's ButtonWidget (net.minecraft, real one in the game): a pressable widget that runs its press action.
package net.minecraft;

public class class_4185 extends class_4264 {
    protected static final class_7841 field_40754 = new class_7841() {};
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    public void method_25306() { onPress.onPress(this); }

    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public interface class_7841 {
    }
}
