// Stand-in for the game's PacketEncoder (net.minecraft, real one in the game): writes a value to a buffer.
package net.minecraft;

@FunctionalInterface
public interface class_9142<B, V> {
    void encode(B buf, V value);
}
