// Stand-in for the game's RegistryByteBuf (net.minecraft, real one in the game): the PacketByteBuf the play codecs use.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_9129 extends class_2540 {
    public class_9129(ByteBuf parent) {
        super(parent);
    }
}
