// Part of the Minecraft stand-in: the NBT primitives the mod stores (byte for booleans, int, long, string),
// and the reader that turns the binary form back into elements.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

final class NbtValue implements class_2520 {
    final byte type;
    final Object value;

    NbtValue(byte type, Object value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public byte type() {
        return type;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (type) {
            case 1 -> out.writeByte((Byte) value);
            case 3 -> out.writeInt((Integer) value);
            case 4 -> out.writeLong((Long) value);
            default -> out.writeUTF((String) value);
        }
    }

    /** Reads one payload of the given type. */
    static class_2520 read(byte type, DataInput in) throws IOException {
        // Only these six types are read; Minecraft's NBT also has short, float, double and array
        // types, and reading any of them throws the IOException here.
        switch (type) {
            case 1: return new NbtValue(type, in.readByte());
            case 3: return new NbtValue(type, in.readInt());
            case 4: return new NbtValue(type, in.readLong());
            case 8: return new NbtValue(type, in.readUTF());
            case 9: {
                byte elementType = in.readByte();
                class_2499 list = new class_2499();
                for (int i = in.readInt(); i > 0; i--) {
                    list.add(read(elementType, in));
                }
                return list;
            }
            case 10: {
                class_2487 tag = new class_2487();
                for (byte t = in.readByte(); t != 0; t = in.readByte()) {
                    String key = in.readUTF();
                    tag.method_10566(key, read(t, in));
                }
                return tag;
            }
            default: throw new IOException("Unknown NBT type " + type);
        }
    }
}
