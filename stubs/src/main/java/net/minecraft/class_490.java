// Stand-in for the game's InventoryScreen (net.minecraft, real one in the game): only its entity preview, recorded by name.
package net.minecraft;

public class class_490 {
    private class_490() {}

    public static void method_2486(class_332 context, int x1, int y1, int x2, int y2, int size, float scale,
                                   float mouseX, float mouseY, class_1309 entity) {
        context.record("[entity " + entity.method_5477().getString() + "]");
    }
}
