// Stand-in for the game's DynamicRegistryManager (net.minecraft, real one in the game): passed along to saves; holds nothing here.
package net.minecraft;

public interface class_5455 {
}
