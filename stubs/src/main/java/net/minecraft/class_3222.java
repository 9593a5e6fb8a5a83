// Stand-in for Minecraft's server player (intermediary class_3222): a player on the server, reached through its
// connection, and the menu it has open.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    public final class_3244 field_13987;
    /** The open menu, or null. */
    public class_1703 field_7512;
    private int nextSyncId;

    /** A player of server whose messages, payloads and menus go through connection. */
    public class_3222(MinecraftServer server, String name, class_3244 connection) {
        super(name);
        this.server = server;
        this.field_13987 = connection;
        connection.field_14140 = this;
    }

    @Override
    public MinecraftServer method_5682() {
        return server;
    }

    public class_3218 method_51469() {
        return server.method_30002();
    }

    public void method_64398(class_2561 message) {
        field_13987.sendMessage(message);
    }

    /** Closes the open menu, opens the factory's menu on the client and sends it every slot. */
    public void method_17355(class_747 factory) {
        if (field_7512 != null) {
            field_7512.method_7595(this);
        }
        nextSyncId = nextSyncId % 100 + 1;
        field_7512 = factory.factory().createMenu(nextSyncId, method_31548(), this);
        field_13987.openMenu(field_7512, factory.title());
        field_7512.syncHandler = field_13987;
        field_7512.method_7623();
    }
}
