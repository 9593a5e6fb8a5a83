// Stand-in for Minecraft's player argument (intermediary class_2186): a player name, resolved among online players.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class class_2186 implements ArgumentType<String> {
    public static class_2186 method_9305() {
        return new class_2186();
    }

    /** The online player the argument names, or a syntax error when none is online. */
    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9211().method_3760().method_14566(context.getArgument(name, String.class));
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }

    @Override
    public String parse(String word) {
        return word;
    }
}
