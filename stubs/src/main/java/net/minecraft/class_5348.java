// Stand-in for the game's StringVisitable (net.minecraft, real one in the game): something with a plain string form.
package net.minecraft;

public interface class_5348 {
    String getString();
}
