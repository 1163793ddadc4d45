// Stand-in for the game's ClientPlayNetworkHandler (net.minecraft, real one in the game): present while the client is connected.
package net.minecraft;

public class class_634 {
}
