// Stand-in for Minecraft's basic packet codecs (intermediary class_9135): boolean, int, long and UTF-8 string.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class class_9135 {
    public static final class_9139<ByteBuf, Boolean> field_48547 = class_9139.method_56437(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final class_9139<ByteBuf, Integer> field_48550 = class_9139.method_56437(ByteBuf::writeInt, ByteBuf::readInt);
    public static final class_9139<ByteBuf, Long> field_48551 = class_9139.method_56437(ByteBuf::writeLong, ByteBuf::readLong);
    /** A string as its byte length, then its UTF-8 bytes. */
    public static final class_9139<ByteBuf, String> field_48554 = class_9139.method_56437(
            (buf, text) -> {
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                buf.writeInt(bytes.length);
                buf.writeBytes(bytes);
            },
            buf -> buf.readCharSequence(buf.readInt(), StandardCharsets.UTF_8).toString());

    private class_9135() {
    }
}
