// Stand-in for the game's ServerPlayNetworkHandler (net.minecraft, real one in the game): a player's connection on the server.
package net.minecraft;

public class class_3244 {
    private final class_3222 player;

    public class_3244(class_3222 player) {
        this.player = player;
    }

    // getPlayer
    public class_3222 method_32311() { return player; }
}
