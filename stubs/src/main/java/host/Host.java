// The start: a stand-in for the game launcher, the dedicated server's console and one client. It reads the mods'
// fabric.mod.json, calls their main and client entrypoints, starts the stand-in server in the game folder, and
// then runs one line of standard input at a time (see the README). What players are told and what the client
// draws is printed, each line headed by the player's name.
package host;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.netty.buffer.ByteBuf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_332;
import net.minecraft.class_3917;
import net.minecraft.class_3929;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_634;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class Host {
    private final PrintStream out;
    private final MinecraftServer server;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    /**
     * Ops are kept in memory for this run only; a real dedicated server keeps them in ops.json and
     * loads them again on start.
     */
    private final Set<String> ops = new HashSet<>();
    /** Every player who joined since the start, by name, so that one who comes back keeps the inventory. */
    private final Map<String, class_3222> known = new HashMap<>();
    private final class_310 client = class_310.method_1551();
    /** The player the client plays. */
    private String clientName;

    /** Starts the mods and the server in gameDir, printing to out. */
    public Host(Path gameDir, PrintStream out) throws Exception {
        this.out = out;
        FabricLoader.start(gameDir);
        EventFactory.clearListeners();
        List<Object> clientEntrypoints = new ArrayList<>();
        for (URL url : Collections.list(Host.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject entrypoints = new Gson().fromJson(reader, JsonObject.class).getAsJsonObject("entrypoints");
                // Each entry must be a class name string whose class has a no-argument
                // constructor; Fabric Loader also accepts an object entry with an adapter and a
                // value.
                for (JsonElement main : entrypoints.getAsJsonArray("main")) {
                    ((ModInitializer) create(main.getAsString())).onInitialize();
                }
                for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
                    clientEntrypoints.add(create(entry.getAsString()));
                }
            }
        }
        // Fabric runs client entrypoints only in a game client; here they run in the same process
        // as the server, after every main entrypoint has run.
        for (Object entrypoint : clientEntrypoints) {
            ((ClientModInitializer) entrypoint).onInitializeClient();
        }
        client.field_1724 = null;
        client.method_1507(null);
        client.connect(new ClientConnection());
        server = new MinecraftServer(gameDir.resolve("world"));
        // The command event fires once, before the server-started event, into one dispatcher that
        // is never rebuilt; Fabric fires it again whenever the server rebuilds its commands on a
        // reload.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157(), class_2170.class_5364.field_25420);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        // One end-of-tick event runs at start and then one for each tick input line; a real server
        // runs its tick loop by itself, twenty times a second.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host(Path.of(args.length > 0 ? args[0] : "run"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (!host.run(line)) {
                    return;
                }
            } catch (Exception e) {
                host.out.println("host: " + e);
                e.printStackTrace();
            }
        }
        host.run("stop");
    }

    /** Runs one line of input; false once it was stop, which saved the world. */
    public boolean run(String line) throws Exception {
        String[] w = line.trim().split(" +");
        switch (w[0]) {
            case "" -> {
            }
            case "join" -> join(w[1]);
            case "leave" -> leave(player(w[1]));
            case "op" -> ops.add(w[1]);
            case "team" -> {
                for (int i = 2; i < w.length; i++) {
                    server.method_3845().joinTeam(w[1], w[i]);
                }
            }
            case "give" -> {
                class_1792 item = class_7923.field_41178.method_17966(class_2960.method_60654(w[2])).orElse(class_1802.field_8162);
                if (item == class_1802.field_8162) {
                    out.println("host: unknown item " + w[2]);
                } else {
                    player(w[1]).method_6122(class_1268.field_5808, new class_1799(item, Integer.parseInt(w[3])));
                }
            }
            case "suggest" -> {
                class_3222 player = player(w[1]);
                out.println(w[1] + " [suggest]: " + String.join(", ", dispatcher.suggest(line.substring(line.indexOf('/') + 1), source(player))));
            }
            case "click" -> {
                class_3222 player = player(w[1]);
                if (player.field_7512 == null) {
                    out.println("host: " + w[1] + " has no menu open");
                } else {
                    player.field_7512.method_7593(Integer.parseInt(w[2]), 0, w.length > 3 ? class_1713.field_7794 : class_1713.field_7790, player);
                }
            }
            case "client" -> {
                clientName = w[1];
                client.field_1724 = server.method_3760().method_14566(w[1]) == null ? null : new class_746(w[1]);
                client.method_1507(null);
            }
            case "screen" -> {
                if (client.field_1755 == null) {
                    out.println(clientName + " [screen]: none");
                } else {
                    class_332 context = new class_332(text -> out.println(clientName + " [screen]: " + text));
                    client.field_1755.method_25394(context, -1, -1, 0);
                    context.flush();
                }
            }
            case "press" -> screen().buttons.get(Integer.parseInt(w[1])).method_25306();
            case "scroll" -> screen().method_25401(0, 0, 0, Double.parseDouble(w[1]));
            case "close" -> screen().method_25419();
            case "hud" -> {
                class_332 context = new class_332(text -> out.println(clientName + " [hud]: " + text));
                HudRenderCallback.EVENT.invoker().onHudRender(context, null);
                context.flush();
            }
            case "inv" -> {
                class_1661 inventory = player(w[1]).method_31548();
                for (int i = 0; i < inventory.method_5439(); i++) {
                    if (!inventory.method_5438(i).method_7960()) {
                        out.println(w[1] + " [inv]: slot " + i + ": " + inventory.method_5438(i));
                    }
                }
            }
            case "tick" -> ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            case "stop" -> {
                for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) {
                    leave(player);
                }
                // The world is saved only on stop; a real server also saves on a timer while it
                // runs.
                server.method_30002().method_17983().save();
                return false;
            }
            default -> {
                if (w.length < 2 || !w[1].startsWith("/")) {
                    out.println("host: unknown input: " + line);
                } else {
                    command(player(w[0]), line.substring(line.indexOf('/') + 1));
                }
            }
        }
        return true;
    }

    private void command(class_3222 player, String command) {
        try {
            dispatcher.execute(command, source(player));
        } catch (CommandSyntaxException e) {
            player.method_64398(class_2561.method_43470(e.getMessage()));
        }
    }

    private class_2168 source(class_3222 player) {
        return new class_2168(player, ops.contains(player.method_5477().getString()) ? 4 : 0);
    }

    private void join(String name) {
        if (clientName == null || clientName.equals(name)) {
            clientName = name;
            client.field_1724 = new class_746(name);
        }
        class_3222 player = known.computeIfAbsent(name, n -> new class_3222(server, n, new PlayerConnection()));
        server.method_3760().method_14571().add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, new PacketSender() {
        }, server);
    }

    private void leave(class_3222 player) {
        if (player.field_7512 != null) {
            player.field_7512.method_7595(player);
            player.field_7512 = null;
        }
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        server.method_3760().method_14571().remove(player);
        if (isClient(player)) {
            client.field_1724 = null;
            client.method_1507(null);
        }
    }

    private class_3222 player(String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private class_437 screen() {
        if (client.field_1755 == null) {
            throw new IllegalStateException("the client shows no screen");
        }
        return client.field_1755;
    }

    private boolean isClient(class_3222 player) {
        return client.field_1724 != null && player.method_5477().getString().equals(clientName);
    }

    private static Object create(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** A player's connection: messages are printed, and payloads and menus reach the client when it plays them. */
    private final class PlayerConnection extends class_3244 {
        @Override
        public void sendMessage(class_2561 message) {
            out.println(field_14140.method_5477().getString() + ": " + message.getString());
        }

        @Override
        public void sendPayload(class_2960 id, ByteBuf data) {
            // Only one client exists, so a payload for any other player is dropped, where the game
            // would deliver it to that player's own client.
            if (isClient(field_14140)) {
                ClientPlayNetworking.receive(id, data);
            }
        }

        @Override
        public void openMenu(class_1703 menu, class_2561 title) {
            if (isClient(field_14140)) {
                open(menu.type, menu.field_7763, title);
            }
        }

        private <M extends class_1703> void open(class_3917<M> type, int syncId, class_2561 title) {
            class_1661 inventory = client.field_1724.method_31548();
            client.method_1507(class_3929.create(type, type.create(syncId, inventory), inventory, title));
        }

        @Override
        public void syncMenu(class_1703 menu) {
            if (isClient(field_14140) && client.field_1755 instanceof class_465<?> screen && screen.method_17577().field_7763 == menu.field_7763) {
                for (int i = 0; i < menu.field_7761.size(); i++) {
                    screen.method_17577().method_7611(i).method_7673(menu.method_7611(i).method_7677().method_7972());
                }
            }
        }
    }

    /** The client's connection: payloads and closed menus come from the player the client plays. */
    private final class ClientConnection extends class_634 {
        @Override
        public void sendPayload(class_2960 id, ByteBuf data) {
            ServerPlayNetworking.receive(player(clientName), id, data);
        }

        @Override
        public void closeMenu(int syncId) {
            class_3222 player = player(clientName);
            if (player.field_7512 != null && player.field_7512.field_7763 == syncId) {
                player.field_7512.method_7595(player);
                player.field_7512 = null;
            }
        }
    }
}
