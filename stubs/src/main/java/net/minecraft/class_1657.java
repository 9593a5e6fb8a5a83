// Stand-in for Minecraft's player (intermediary class_1657): name, offline-mode UUID and a 36-slot inventory.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public abstract class class_1657 {
    private final String name;
    private final UUID uuid;
    private final class_1661 inventory = new class_1661(this);

    protected class_1657(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /** The server the player is on, or null on the client. */
    public abstract MinecraftServer method_5682();

    /** The scoreboard team the player's name belongs to, or null. */
    public class_268 method_5781() {
        return method_5682() == null ? null : method_5682().method_3845().teamOf(name);
    }

    public class_1661 method_31548() {
        return inventory;
    }

    /** The stack in the main hand: the selected hotbar slot, 0. */
    public class_1799 method_6047() {
        return inventory.method_5438(0);
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        inventory.method_5447(0, stack);
    }

    /** Drops the stack on the ground at the player's feet, where this stand-in keeps no items. */
    public void method_7328(class_1799 stack, boolean retainOwnership) {
    }
}
