// Stand-in for Minecraft's client connection to the server (intermediary class_634); the host routes it.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_634 {
    /** An encoded payload for the server. */
    public void sendPayload(class_2960 id, ByteBuf data) {
    }

    /** The client closed the menu with that sync id. */
    public void closeMenu(int syncId) {
    }
}
