// Stand-in for the game's Element (net.minecraft, real one in the game): something on a screen that takes input.
package net.minecraft;

public interface class_364 {
    default boolean method_25402(double mouseX, double mouseY, int button) { return false; }

    default boolean method_25406(double mouseX, double mouseY, int button) { return false; }

    default void method_16014(double mouseX, double mouseY) {}

    default boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return false; }

    default boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) { return false; }

    default boolean method_25404(int keyCode, int scanCode, int modifiers) { return false; }

    default boolean method_25405(double mouseX, double mouseY) { return false; }

    void method_25365(boolean focused);

    boolean method_25370();
}
