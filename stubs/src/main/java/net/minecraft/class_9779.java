// Stand-in for the game's RenderTickCounter (net.minecraft, real one in the game): handed to HUD callbacks, holds nothing.
package net.minecraft;

public class class_9779 {
}
