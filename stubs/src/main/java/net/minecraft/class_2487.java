// Stand-in for Minecraft's NBT compound (intermediary class_2487). Its getters return an Optional, as this game
// version's do, with one public getter per shape that the mod's NbtCompat looks up by reflection.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class class_2487 implements class_2520 {
    /** The codec of a compound: its stored form is the compound itself. */
    public static final Codec<class_2487> field_25128 = Codec.of(tag -> tag, stored -> (class_2487) stored);

    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public void method_10544(String key, long value) {
        entries.put(key, new NbtValue((byte) 4, value));
    }

    public void method_10569(String key, int value) {
        entries.put(key, new NbtValue((byte) 3, value));
    }

    public void method_10582(String key, String value) {
        entries.put(key, new NbtValue((byte) 8, value));
    }

    /** Booleans are stored as a byte, 1 or 0. */
    public void method_10556(String key, boolean value) {
        entries.put(key, new NbtValue((byte) 1, (byte) (value ? 1 : 0)));
    }

    public void method_10566(String key, class_2520 element) {
        entries.put(key, element);
    }

    /** The keys. */
    public Set<String> method_10541() {
        return entries.keySet();
    }

    /** The string under key, or empty when missing or of another type. */
    public Optional<String> method_10558(String key) {
        return entries.get(key) instanceof NbtValue v && v.value instanceof String s ? Optional.of(s) : Optional.empty();
    }

    /** The number under key as an int, or empty. */
    public Optional<Integer> method_10550(String key) {
        return entries.get(key) instanceof NbtValue v && v.value instanceof Number n ? Optional.of(n.intValue()) : Optional.empty();
    }

    /** The number under key as a long, or empty. */
    public Optional<Long> method_10537(String key) {
        return entries.get(key) instanceof NbtValue v && v.value instanceof Number n ? Optional.of(n.longValue()) : Optional.empty();
    }

    /** The compound under key, or empty. */
    public Optional<class_2487> method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? Optional.of(c) : Optional.empty();
    }

    /** The list under key, or empty. */
    public Optional<class_2499> method_10554(String key) {
        return entries.get(key) instanceof class_2499 l ? Optional.of(l) : Optional.empty();
    }

    @Override
    public byte type() {
        return 10;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            out.writeByte(e.getValue().type());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }
}
