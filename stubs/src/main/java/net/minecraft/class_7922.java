// Stand-in for the game's DefaultedRegistry (net.minecraft, real one in the game): a registry answering unknown ids with a default entry.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
}
