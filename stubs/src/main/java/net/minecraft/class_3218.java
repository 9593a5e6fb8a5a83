// Stand-in for Minecraft's server world (intermediary class_3218): the overworld, which holds the saved data.
package net.minecraft;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public final class class_3218 {
    private final MinecraftServer server;
    private final class_26 storage;
    /**
     * An empty lookup, unlike the game's world, whose lookup reaches its loaded registries.
     */
    private final class_7225.class_7874 registries = new class_7225.class_7874() {
    };

    public class_3218(MinecraftServer server, Path worldDir) {
        this.server = server;
        this.storage = new class_26(worldDir.resolve("data"));
    }

    public class_26 method_17983() {
        return storage;
    }

    public class_7225.class_7874 method_30349() {
        return registries;
    }

    public MinecraftServer method_8503() {
        return server;
    }
}
