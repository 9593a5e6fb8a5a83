package com.jalralin.modid;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import host.Host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the host in a fresh game folder before each test, as its main method does, and stops it
 * after, so the mod is driven as a player drives it and what players are told comes back as text.
 */
abstract class Session {
    @TempDir
    Path dir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Host host;

    @BeforeEach
    void start() throws Exception {
        host = new Host(dir, new PrintStream(out, true, UTF_8));
    }

    @AfterEach
    void stop() throws Exception {
        host.run("stop");
    }

    /** Runs the input lines and returns what they printed. */
    String run(String... lines) throws Exception {
        out.reset();
        for (String line : lines) {
            host.run(line);
        }
        return out.toString(UTF_8);
    }

    /** Saves the world and starts the host again on the same folder. */
    void restart() throws Exception {
        stop();
        start();
    }

    /** A file of the game folder as text. */
    String read(String file) throws Exception {
        return Files.readString(dir.resolve(file));
    }

    /** A saved state's NBT file of world/data, unzipped, with its strings readable. */
    String data(String id) throws Exception {
        try (GZIPInputStream in = new GZIPInputStream(Files.newInputStream(dir.resolve("world/data/" + id + ".dat")))) {
            return new String(in.readAllBytes(), ISO_8859_1);
        }
    }

    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
    }
}
