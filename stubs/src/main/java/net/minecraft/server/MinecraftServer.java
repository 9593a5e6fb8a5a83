// Stand-in for the Minecraft server: its players, scoreboard and overworld. Work handed to it runs at once, since
// the host runs everything on one thread.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3324 players = new class_3324();
    private final class_2995 scoreboard = new class_2995();
    private final class_3218 overworld;

    public MinecraftServer(Path worldDir) {
        this.overworld = new class_3218(this, worldDir);
    }

    public class_3324 method_3760() {
        return players;
    }

    public class_2995 method_3845() {
        return scoreboard;
    }

    public class_3218 method_30002() {
        return overworld;
    }

    public void execute(Runnable task) {
        task.run();
    }
}
