// Stand-in for the game's LifecycledResourceManager (net.minecraft, real one in the game): the data pack reload event's argument.
package net.minecraft;

public interface class_6860 {
}
