package com.jalralin.modid.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Player-market settings from config/jalralin_market.json: listing slots and caps, the listing
 * fee and the price bounds. A key missing from the file keeps its default.
 */
public class MarketConfig {
    private static final Logger LOGGER = LogManager.getLogger("jalralin");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static MarketConfig instance;

    private int freeListingSlots = 3;
    private int softListingCap = 5;
    private int hardListingCap = 20;
    private int baseFeePercent = 5;
    private int progressiveFeePercent = 2;
    private long feeMin = 1L;
    private long feeMax = 10_000L;
    private long minPrice = 1L;
    private long maxPrice = 1_000_000L;

    /**
     * Reads the file on the first call only; later calls return the same instance. A missing file
     * is written with the defaults. An unreadable one only logs a warning, and the defaults apply.
     */
    public static synchronized MarketConfig ensureLoaded() {
        if (instance != null) return instance;
        instance = new MarketConfig();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("jalralin_market.json");
        try {
            if (Files.exists(file)) {
                MarketConfig read = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), MarketConfig.class);
                // An empty file parses to null and keeps the defaults.
                if (read != null) instance = read;
            } else {
                Files.createDirectories(file.getParent());
                Files.writeString(file, GSON.toJson(instance), StandardCharsets.UTF_8);
            }
        } catch (IOException | JsonParseException e) {
            LOGGER.warn("Failed to load market config: {}", e.toString());
        }
        return instance;
    }

    public int getFreeListingSlots() {
        return freeListingSlots;
    }

    public int getSoftListingCap() {
        return softListingCap;
    }

    public int getHardListingCap() {
        return hardListingCap;
    }

    public int getBaseFeePercent() {
        return baseFeePercent;
    }

    public int getProgressiveFeePercent() {
        return progressiveFeePercent;
    }

    public long getFeeMin() {
        return feeMin;
    }

    public long getFeeMax() {
        return feeMax;
    }

    public long getMinPrice() {
        return minPrice;
    }

    public long getMaxPrice() {
        return maxPrice;
    }
}
