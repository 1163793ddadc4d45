// Stand-in for the game's TrackedDataHandler (net.minecraft, real one in the game): the kind of value a tracked data holds.
package net.minecraft;

public interface class_2941<T> {
}
