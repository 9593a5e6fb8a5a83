// Stand-in for Fabric API's client play networking: payloads to the server go out encoded with their registered
// codec, and payloads from the server are decoded and handed to the receiver of their id.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.put(type.id(), handler) == null;
    }

    public static void send(class_8710 payload) {
        class_310.method_1551().method_1562().sendPayload(payload.method_56479().id(), PayloadTypeRegistry.playC2S().encode(payload));
    }

    /** A payload from the server: decoded and handed to its receiver, if any. */
    @SuppressWarnings("unchecked")
    public static void receive(class_2960 id, ByteBuf data) {
        class_8710 payload = PayloadTypeRegistry.playS2C().decode(id, data);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(id);
        if (handler != null) {
            handler.receive(payload, new Context() {
                @Override
                public class_310 client() {
                    return class_310.method_1551();
                }

                @Override
                public class_746 player() {
                    return class_310.method_1551().field_1724;
                }
            });
        }
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();
    }
}
