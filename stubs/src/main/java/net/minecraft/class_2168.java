// Stand-in for Minecraft's command source (intermediary class_2168): the player who typed a command, with that
// player's permission level (4 for operators, else 0).
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public final class class_2168 {
    private final class_3222 player;
    private final int level;

    public class_2168(class_3222 player, int level) {
        this.player = player;
        this.level = level;
    }

    /** The player, or a syntax error when a command is run without one. */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public MinecraftServer method_9211() {
        return player.method_5682();
    }

    /** Tells the player of an error. */
    public void method_9213(class_2561 message) {
        player.method_64398(message);
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        player.method_64398(feedback.get());
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }
}
