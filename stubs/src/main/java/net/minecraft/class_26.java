// Stand-in for Minecraft's saved-data storage (intermediary class_26): each state is read through its codec
// from <world>/data/<id>.dat on first use, and written back there on save when dirty.
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class class_26 {
    private final Path directory;
    private final Map<class_10741<?>, class_18> loaded = new LinkedHashMap<>();

    public class_26(Path directory) {
        this.directory = directory;
    }

    /** The state of that type: loaded, read from its file, or new. */
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_10741<T> type) {
        for (Map.Entry<class_10741<?>, class_18> e : loaded.entrySet()) {
            if (e.getKey().id().equals(type.id())) {
                return (T) e.getValue();
            }
        }
        Path file = directory.resolve(type.id() + ".dat");
        T state;
        if (Files.exists(file)) {
            try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
                class_2487 root = (class_2487) NbtValue.read(in.readByte(), in);
                state = type.codec().decode(root.method_10562("data").orElseGet(class_2487::new));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else {
            state = type.constructor().get();
        }
        loaded.put(type, state);
        return state;
    }

    /** Writes every dirty state to its file. */
    @SuppressWarnings("unchecked")
    public void save() throws IOException {
        Files.createDirectories(directory);
        for (Map.Entry<class_10741<?>, class_18> e : loaded.entrySet()) {
            if (!e.getValue().dirty) {
                continue;
            }
            class_2487 root = new class_2487();
            root.method_10566("data", (class_2520) ((class_10741<class_18>) e.getKey()).codec().encode(e.getValue()));
            try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(directory.resolve(e.getKey().id() + ".dat"))))) {
                // This stub writes no root name after the type byte; Minecraft's NBT files write
                // an empty name there and also store a DataVersion beside the data compound.
                out.writeByte(root.type());
                root.write(out);
            }
            e.getValue().dirty = false;
        }
    }
}
