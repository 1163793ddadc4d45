// Stand-in for Fabric API's PayloadTypeRegistry (the real one comes from Fabric API): the codec of each payload id, per direction.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B extends ByteBuf> {
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>("play C2S");
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>("play S2C");

    private final String side;
    private final Map<class_8710.class_9154<?>, class_9139<? super B, ? extends class_8710>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String side) {
        this.side = side;
    }

    /**
     * Only the two play directions exist here; Fabric API also has configuration-phase registries.
     */
    public static PayloadTypeRegistry<class_9129> playC2S() { return PLAY_C2S; }

    public static PayloadTypeRegistry<class_9129> playS2C() { return PLAY_S2C; }

    /**
     * Returns nothing here, whereas Fabric API's register returns the id paired with its codec.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id, codec) != null) throw new IllegalArgumentException("Packet type " + id.id() + " is already registered for " + side + "!");
    }

    public boolean isRegistered(class_8710.class_9154<?> id) { return codecs.containsKey(id); }

    /** The loop-back's wire: encodes the payload with the codec registered for its id, and decodes it again. */
    @SuppressWarnings("unchecked")
    public <T extends class_8710> T roundTrip(T payload) {
        class_9139<? super B, T> codec = (class_9139<? super B, T>) codecs.get(payload.method_56479());
        if (codec == null) throw new IllegalArgumentException("Payload " + payload.method_56479().id() + " is not registered for " + side);
        B buf = (B) new class_9129(Unpooled.buffer());
        codec.encode(buf, payload);
        T decoded = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.method_56479().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        return decoded;
    }
}
