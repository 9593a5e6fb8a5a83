package com.jalralin.modid.data;

import com.jalralin.modid.util.NbtCompat;
import com.jalralin.modid.util.SavedDataCompat;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_26;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Today's bank trades per player and resource id, saved under "sold" and "bought" with UUID
 * strings as keys, plus the day they belong to. A new day clears both.
 */
public class MarketBankState extends class_18 {
    private static final String KEY_DAY = "day";
    private static final String KEY_SOLD = "sold";
    private static final String KEY_BOUGHT = "bought";

    private String day = "";
    private final Map<UUID, Map<String, Integer>> sold = new HashMap<>();
    private final Map<UUID, Map<String, Integer>> bought = new HashMap<>();

    public static MarketBankState load(class_2487 tag, class_7225.class_7874 provider) {
        MarketBankState state = new MarketBankState();
        state.day = NbtCompat.getString(tag, KEY_DAY);
        readCounts(NbtCompat.getCompound(tag, KEY_SOLD), state.sold);
        readCounts(NbtCompat.getCompound(tag, KEY_BOUGHT), state.bought);
        return state;
    }

    private static void readCounts(class_2487 map, Map<UUID, Map<String, Integer>> counts) {
        for (String key : NbtCompat.getKeys(map)) {
            // A key that is not a UUID is skipped, as in EconomyState.
            try {
                UUID uuid = UUID.fromString(key);
                class_2487 items = NbtCompat.getCompound(map, key);
                Map<String, Integer> perItem = new HashMap<>();
                for (String itemId : NbtCompat.getKeys(items)) {
                    perItem.put(itemId, NbtCompat.getInt(items, itemId));
                }
                counts.put(uuid, perItem);
            } catch (Exception ignored) {
            }
        }
    }

    public class_2487 save(class_2487 tag, class_7225.class_7874 provider) {
        tag.method_10582(KEY_DAY, day);
        tag.method_10566(KEY_SOLD, writeCounts(sold));
        tag.method_10566(KEY_BOUGHT, writeCounts(bought));
        return tag;
    }

    private static class_2487 writeCounts(Map<UUID, Map<String, Integer>> counts) {
        class_2487 map = new class_2487();
        for (Map.Entry<UUID, Map<String, Integer>> e : counts.entrySet()) {
            class_2487 items = new class_2487();
            for (Map.Entry<String, Integer> item : e.getValue().entrySet()) {
                items.method_10569(item.getKey(), item.getValue());
            }
            map.method_10566(e.getKey().toString(), items);
        }
        return map;
    }

    /**
     * Clears the counts when the stored day is not today's date on the server clock, and stores
     * today. The first call on a fresh state also just stores the day.
     */
    public synchronized void ensureToday() {
        String today = LocalDate.now().toString();
        if (!today.equals(day)) {
            day = today;
            sold.clear();
            bought.clear();
            this.method_80();
        }
    }

    /**
     * Clears today's counts for every player; the day stays.
     */
    public synchronized void resetToday() {
        sold.clear();
        bought.clear();
        this.method_80();
    }

    /**
     * The limit less what the player sold today. It goes below zero if the limit was lowered
     * after selling.
     */
    public synchronized int getRemaining(UUID player, String itemId, int limit) {
        return limit - sold.getOrDefault(player, Map.of()).getOrDefault(itemId, 0);
    }

    /**
     * As getRemaining, for what the player bought today.
     */
    public synchronized int getRemainingBuy(UUID player, String itemId, int limit) {
        return limit - bought.getOrDefault(player, Map.of()).getOrDefault(itemId, 0);
    }

    public synchronized void addSold(UUID player, String itemId, int count) {
        sold.computeIfAbsent(player, k -> new HashMap<>()).merge(itemId, count, Integer::sum);
        this.method_80();
    }

    public synchronized void addBought(UUID player, String itemId, int count) {
        bought.computeIfAbsent(player, k -> new HashMap<>()).merge(itemId, count, Integer::sum);
        this.method_80();
    }

    public static MarketBankState get(MinecraftServer server) {
        class_26 storage = server.method_30002().method_17983();
        class_7225.class_7874 provider = server.method_30002().method_30349();
        return SavedDataCompat.computeIfAbsent(storage, provider, "jalralin_bank",
                MarketBankState::new, MarketBankState::load, (state, prov) -> state.save(new class_2487(), prov));
    }
}
