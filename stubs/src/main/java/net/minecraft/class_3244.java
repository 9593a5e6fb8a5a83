// Stand-in for Minecraft's player connection on the server (intermediary class_3244). What the server sends a
// player goes through it; the host decides what reaches a client and what is printed.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_3244 {
    public class_3222 field_14140;

    /** A chat message or command feedback for the player. */
    public void sendMessage(class_2561 message) {
    }

    /** An encoded payload for the player's client. */
    public void sendPayload(class_2960 id, ByteBuf data) {
    }

    /** A menu the server opened for the player. */
    public void openMenu(class_1703 menu, class_2561 title) {
    }

    /** The slot contents of the player's open menu. */
    public void syncMenu(class_1703 menu) {
    }
}
