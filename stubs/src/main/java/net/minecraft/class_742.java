// Stand-in for the game's AbstractClientPlayerEntity (net.minecraft, real one in the game): a player as the client world sees it.
package net.minecraft;

import java.util.UUID;

// concrete here: it also serves for the other players in the client mirror
public class class_742 extends class_1657 {
    public class_742(class_638 world, UUID uuid, String name) {
        super(world, uuid, name);
    }
}
