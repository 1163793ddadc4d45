// Stand-in for the game's Selectable (net.minecraft, real one in the game): marks widgets a screen can select.
package net.minecraft;

public interface class_6379 {
}
