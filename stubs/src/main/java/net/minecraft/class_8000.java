// Stand-in for the game's TooltipPositioner (net.minecraft, real one in the game): where a tooltip box goes.
package net.minecraft;

import org.joml.Vector2ic;

@FunctionalInterface
public interface class_8000 {
    Vector2ic method_47944(int screenWidth, int screenHeight, int x, int y, int width, int height);
}
