// Stand-in for the game's CommandRegistryAccess (net.minecraft, real one in the game): handed to command registration; holds nothing here.
package net.minecraft;

public interface class_7157 {
}
