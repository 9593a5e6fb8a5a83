// Stand-in for Fabric API's payload type registry: the codec of each payload id, one registry per direction.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry();

    private final Map<class_2960, class_9139<? super ByteBuf, ? extends class_8710>> codecs = new HashMap<>();

    public static PayloadTypeRegistry playC2S() {
        return C2S;
    }

    public static PayloadTypeRegistry playS2C() {
        return S2C;
    }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super ByteBuf, T> codec) {
        codecs.put(id.id(), codec);
    }

    /** The registered codec, or an error as for a payload type that was never registered. */
    @SuppressWarnings("unchecked")
    <T extends class_8710> class_9139<ByteBuf, T> codec(class_2960 id) {
        class_9139<? super ByteBuf, ? extends class_8710> codec = codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + id + " is not registered");
        }
        return (class_9139<ByteBuf, T>) codec;
    }

    /** Encodes the payload with its registered codec. */
    public ByteBuf encode(class_8710 payload) {
        ByteBuf buf = io.netty.buffer.Unpooled.buffer();
        codec(payload.method_56479().id()).encode(buf, payload);
        return buf;
    }

    /** Decodes a payload of that id with its registered codec. */
    public class_8710 decode(class_2960 id, ByteBuf buf) {
        return codec(id).decode(buf);
    }
}
