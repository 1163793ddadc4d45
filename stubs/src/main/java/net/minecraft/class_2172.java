// Stand-in for the game's CommandSource (net.minecraft, real one in the game): who may run what.
package net.minecraft;

public interface class_2172 {
    // hasPermissionLevel
    boolean method_9259(int level);
}
