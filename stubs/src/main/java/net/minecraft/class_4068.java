// Stand-in for the game's Drawable (net.minecraft, real one in the game): something that draws itself.
package net.minecraft;

public interface class_4068 {
    void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
