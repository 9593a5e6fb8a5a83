package com.jalralin.modid.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.jalralin.modid.network.MarketRatesPacket;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The bank's tax and resources from config/jalralin_bank.json, keyed by item id in file order.
 * One instance is cached; setTaxPercent and applyStockChange write it back to the file.
 */
public class MarketBankConfig {
    private static final Logger LOGGER = LogManager.getLogger("jalralin");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The system default zone applies, as in the transfer log.
     */
    private static final DateTimeFormatter LOG_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());
    private static MarketBankConfig instance;

    /**
     * The words /market buyfrom suggests: every configured id and its path, such as
     * "minecraft:diamond" and "diamond". Refilled on each load.
     */
    public static final Set<String> BUY_SUGGESTIONS = new LinkedHashSet<>();

    /**
     * One resource. limit is the daily sell limit per player; a missing buyLimit falls back to it
     * (see getBuyLimit). stock is only counted, up on sells and down on buys, and never checked.
     */
    public record BankResource(int limit, Integer buyLimit, long sellPrice, long buyPrice, long stock) {}

    private int taxPercent = 5;
    private LinkedHashMap<String, BankResource> resources = new LinkedHashMap<>();

    /**
     * Loads the file on the first call only; later calls return the cached instance.
     */
    public static synchronized MarketBankConfig ensureLoaded(MinecraftServer server) {
        return instance != null ? instance : reload(server);
    }

    /**
     * Re-reads the file. A missing file is written with a few vanilla resources. A file that
     * cannot be read or parsed only logs a warning, and the config loaded before stays (or the
     * defaults, if there was none).
     */
    public static synchronized MarketBankConfig reload(MinecraftServer server) {
        Path file = configFile();
        try {
            if (Files.exists(file)) {
                MarketBankConfig read = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), MarketBankConfig.class);
                // An empty file parses to null and is ignored.
                if (read != null) instance = read;
            } else {
                instance = new MarketBankConfig();
                instance.resources.put("minecraft:diamond", new BankResource(16, 8, 100L, 150L, 0L));
                instance.resources.put("minecraft:emerald", new BankResource(32, 16, 50L, 75L, 0L));
                instance.resources.put("minecraft:gold_ingot", new BankResource(64, 32, 20L, 30L, 0L));
                instance.resources.put("minecraft:iron_ingot", new BankResource(64, 32, 10L, 15L, 0L));
                instance.resources.put("minecraft:coal", new BankResource(128, 64, 2L, 4L, 0L));
                instance.save();
            }
        } catch (IOException | JsonParseException e) {
            LOGGER.warn("Failed to load bank config: {}", e.toString());
        }
        if (instance == null) instance = new MarketBankConfig();
        BUY_SUGGESTIONS.clear();
        for (String id : instance.resources.keySet()) {
            BUY_SUGGESTIONS.add(id);
            BUY_SUGGESTIONS.add(id.substring(id.indexOf(':') + 1));
        }
        return instance;
    }

    public static Path getGameDir() {
        return FabricLoader.getInstance().getGameDir();
    }

    private static Path configFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("jalralin_bank.json");
    }

    /**
     * A write failure only logs a warning; the change stays in memory.
     */
    private void save() {
        Path file = configFile();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(this), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("Failed to save bank config: {}", e.toString());
        }
    }

    /**
     * Returns null for an id the bank does not trade.
     */
    public BankResource get(String itemId) {
        return resources.get(itemId);
    }

    public Map<String, BankResource> getResources() {
        return resources;
    }

    /**
     * Takes a full id or, failing that, the path of a configured id, so "diamond" gives
     * "minecraft:diamond". Returns null when nothing matches.
     */
    public String resolveResourceId(String word) {
        if (resources.containsKey(word)) return word;
        for (String id : resources.keySet()) {
            if (id.substring(id.indexOf(':') + 1).equals(word)) return id;
        }
        return null;
    }

    public int getTaxPercent() {
        return taxPercent;
    }

    public synchronized void setTaxPercent(MinecraftServer server, int percent) {
        taxPercent = percent;
        save();
    }

    public int getBuyLimit(BankResource res) {
        return res.buyLimit() != null ? res.buyLimit() : res.limit();
    }

    /**
     * What the bank pays per item: the configured sell price less the tax, in integer arithmetic
     * rounded down. Example: 100 at 5 % pays 100 × 95 / 100 = 95; 7 at 5 % pays 6.
     */
    public long getSellPrice(MinecraftServer server, String itemId) {
        return resources.get(itemId).sellPrice() * (100 - taxPercent) / 100;
    }

    /**
     * What the bank charges per item: the configured buy price plus the tax, in integer arithmetic
     * rounded down. Example: 150 at 5 % costs 150 × 105 / 100 = 157.
     */
    public long getBuyPrice(MinecraftServer server, String itemId) {
        return resources.get(itemId).buyPrice() * (100 + taxPercent) / 100;
    }

    /**
     * Moves the stored stock by delta (positive on sells, negative on buys) and saves the file.
     */
    public synchronized void applyStockChange(MinecraftServer server, String itemId, int delta) {
        BankResource r = resources.get(itemId);
        resources.put(itemId, new BankResource(r.limit(), r.buyLimit(), r.sellPrice(), r.buyPrice(), r.stock() + delta));
        save();
    }

    /**
     * The rates panel's data: the tax and, per resource in file order, the prices with the tax
     * applied.
     */
    public MarketRatesPacket buildRatesPacket(MinecraftServer server) {
        List<MarketRatesPacket.Entry> entries = new ArrayList<>();
        for (String id : resources.keySet()) {
            entries.add(new MarketRatesPacket.Entry(id, getBuyPrice(server, id), getSellPrice(server, id)));
        }
        return new MarketRatesPacket(taxPercent, entries);
    }

    /**
     * Appends one line per call to logs/jalralin-bank.log, with fields joined by " | ". Refused
     * and cancelled trades are logged too. A write failure only logs a warning.
     */
    public static void logTrade(Path gameDir, class_3222 player, String action, String itemId, String itemName,
                                int requested, int held, int accepted, long price, long total, int limit,
                                int remaining, long balanceBefore, long balanceAfter, String status, String reason) {
        try {
            Path logDir = gameDir.resolve("logs");
            Files.createDirectories(logDir);
            String line = String.join(" | ",
                    "ts=" + LOG_FMT.format(Instant.now()),
                    "player=" + player.method_5477().getString(),
                    "uuid=" + player.method_5667(),
                    "action=" + action,
                    "item=" + itemId,
                    "name=" + itemName,
                    "requested=" + requested,
                    "held=" + held,
                    "accepted=" + accepted,
                    "price=" + price,
                    "total=" + total,
                    "limit=" + limit,
                    "remaining=" + remaining,
                    "balance_before=" + balanceBefore,
                    "balance_after=" + balanceAfter,
                    "status=" + status,
                    "reason=" + reason
            );
            Files.writeString(
                    logDir.resolve("jalralin-bank.log"),
                    line + System.lineSeparator(),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND
            );
        } catch (IOException e) {
            LOGGER.warn("Failed to write bank log: {}", e.toString());
        }
    }
}
