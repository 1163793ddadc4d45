// Stand-in for the game's CustomPayload (net.minecraft, real one in the game): a mod packet with its id.
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    // CustomPayload.Id
    record class_9154<T extends class_8710>(class_2960 id) {
    }
}
