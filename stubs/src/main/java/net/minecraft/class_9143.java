// Stand-in for the game's ValueFirstEncoder (net.minecraft, real one in the game): a value writing itself to a buffer.
package net.minecraft;

@FunctionalInterface
public interface class_9143<B, V> {
    void encode(V value, B buf);
}
