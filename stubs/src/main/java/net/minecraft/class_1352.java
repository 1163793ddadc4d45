// Stand-in for the game's Goal (net.minecraft, real one in the game): a mob AI goal.
package net.minecraft;

public abstract class class_1352 {
}
