// Stand-in for Minecraft's client player (intermediary class_746): the client's copy of its player.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_746 extends class_1657 {
    public class_746(String name) {
        super(name);
    }

    @Override
    public MinecraftServer method_5682() {
        return null;
    }
}
