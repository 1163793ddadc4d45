// Stand-in for the game's Widget (net.minecraft, real one in the game): something with a position.
package net.minecraft;

public interface class_8021 {
    int method_46426();

    int method_46427();
}
