// Stand-in for the game's OrderedText (net.minecraft, real one in the game): one laid-out line of text.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    // the line's plain characters
    String getString();
}
