// Stand-in for Fabric API's server play networking: payloads to a player's client go out encoded with their
// registered codec, and payloads from a client are decoded and handed to the receiver of their id.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.put(type.id(), handler) == null;
    }

    public static void send(class_3222 player, class_8710 payload) {
        player.field_13987.sendPayload(payload.method_56479().id(), PayloadTypeRegistry.playS2C().encode(payload));
    }

    /** A payload from the player's client: decoded and handed to its receiver, if any. */
    @SuppressWarnings("unchecked")
    public static void receive(class_3222 player, class_2960 id, ByteBuf data) {
        class_8710 payload = PayloadTypeRegistry.playC2S().decode(id, data);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(id);
        if (handler != null) {
            handler.receive(payload, new Context() {
                @Override
                public class_3222 player() {
                    return player;
                }

                @Override
                public MinecraftServer server() {
                    return player.method_5682();
                }
            });
        }
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();

        MinecraftServer server();
    }
}
