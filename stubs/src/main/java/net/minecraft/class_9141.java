// Stand-in for the game's PacketDecoder (net.minecraft, real one in the game): reads a value from a buffer.
package net.minecraft;

@FunctionalInterface
public interface class_9141<B, V> {
    V decode(B buf);
}
