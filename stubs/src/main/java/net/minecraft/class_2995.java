// Stand-in for the game's ServerScoreboard (net.minecraft, real one in the game): the server's scoreboard.
package net.minecraft;

public class class_2995 extends class_269 {
}
