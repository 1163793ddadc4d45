// Stand-in for Fabric API's ServerPlayNetworking (the real one comes from Fabric API): server side of the in-process loop-back.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    /** False when the id already has a receiver; the payload type must be registered for C2S first, as in Fabric. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playC2S().isRegistered(type)) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.id() + "\" for play C2S");
        }
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Encodes and decodes the payload, records it on the player, and hands it to the client when that player is the connected one, else keeps it for then. */
    public static void send(class_3222 player, class_8710 payload) {
        class_8710 decoded = PayloadTypeRegistry.playS2C().roundTrip(payload);
        player.received.add(decoded);
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null && client.field_1724.method_5667().equals(player.method_5667())) {
            ClientPlayNetworking.deliverToClient(decoded);
        } else {
            player.undelivered.add(decoded);
        }
    }

    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return ClientPlayNetworking.hasReceiver(type);
    }

    public static boolean hasReceiver(class_8710.class_9154<?> type) { return RECEIVERS.containsKey(type); }

    /** The loop-back's server end: a decoded payload from the client reaches its receiver; one without a receiver is dropped. */
    @SuppressWarnings("unchecked")
    public static void deliverToServer(class_3222 player, class_8710 payload) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
        if (handler == null) return;
        handler.receive(payload, new Context() {
            @Override
            public MinecraftServer server() { return player.method_5682(); }

            @Override
            public class_3222 player() { return player; }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        class_3222 player();
    }
}
