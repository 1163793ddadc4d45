// Stand-in for Fabric API's ClientPlayNetworking (the real one comes from Fabric API): client side of the in-process loop-back.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    // As over a real connection, a reply reaches the client only after the client code that sent the request has
    // returned: payloads for the client that arrive during a send, or during a click that sends, wait until it ends.
    private static final List<class_8710> REPLIES = new ArrayList<>();
    private static int sending;

    private ClientPlayNetworking() {}

    /** False when the id already has a receiver; the payload type must be registered for S2C first, as in Fabric. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playS2C().isRegistered(type)) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.id() + "\" for play S2C");
        }
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Encodes and decodes the payload, then hands it to the server receiver as the server player with the client player's UUID. */
    public static void send(class_8710 payload) {
        class_746 self = class_310.method_1551().field_1724;
        if (self == null) throw new IllegalStateException("Cannot send packets when not in game!");
        class_8710 decoded = PayloadTypeRegistry.playC2S().roundTrip(payload);
        MinecraftServer server = MinecraftServer.current();
        class_3222 player = server == null ? null : server.method_3760().method_14602(self.method_5667());
        if (player != null) input(() -> {
            ServerPlayNetworking.deliverToServer(player, decoded);
            return true;
        });
    }

    /** Runs one piece of client input (a click, a send); replies it caused reach the client when it has returned. */
    public static boolean input(java.util.function.BooleanSupplier action) {
        sending++;
        try {
            return action.getAsBoolean();
        } finally {
            sending--;
            while (sending == 0 && !REPLIES.isEmpty()) deliverToClient(REPLIES.remove(0));
        }
    }

    public static boolean canSend(class_8710.class_9154<?> type) {
        return ServerPlayNetworking.hasReceiver(type);
    }

    public static boolean hasReceiver(class_8710.class_9154<?> type) { return RECEIVERS.containsKey(type); }

    /** The loop-back's client end: a decoded payload from the server reaches its receiver; one without a receiver is dropped. */
    @SuppressWarnings("unchecked")
    public static void deliverToClient(class_8710 payload) {
        if (sending > 0) {
            REPLIES.add(payload);
            return;
        }
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
        if (handler == null) return;
        handler.receive(payload, class_310::method_1551);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();
    }
}
