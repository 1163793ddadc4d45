// Stand-in for the game's ClientPlayerEntity (net.minecraft, real one in the game): the client's own player, a copy of its server player.
package net.minecraft;

public class class_746 extends class_742 {
    public class_746(class_638 world, class_3222 serverPlayer) {
        super(world, serverPlayer.method_5667(), serverPlayer.method_5820());
        method_5838(serverPlayer.method_5628());
        copyStateFrom(serverPlayer);
        world.putCopy(this);
    }
}
