/*
 * Tracks a single market version counter and, for each player, the last version that player was
 * marked as having seen, both saved with the world. bump advances the counter and returns the new
 * value, and markSeen records a version for a player. Comparing getLastSeen with getVersion shows
 * whether a player is behind. Each change flags the data so it is written out.
 */
package com.jalralin.modid.data;

import com.jalralin.modid.util.NbtCompat;
import com.jalralin.modid.util.SavedDataCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_26;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class MarketNotifyState extends class_18 {
    private static final String KEY_VERSION = "version";
    private static final String KEY_LAST_SEEN = "lastSeen";

    /**
     * The counter starts at 0, so the first bump on fresh data returns 1.
     */
    private long marketVersion = 0L;
    private final Map<UUID, Long> lastSeen = new HashMap<>();

    public static MarketNotifyState load(class_2487 tag, class_7225.class_7874 provider) {
        MarketNotifyState state = new MarketNotifyState();
        state.marketVersion = NbtCompat.getLong(tag, KEY_VERSION);
        class_2487 map = NbtCompat.getCompound(tag, KEY_LAST_SEEN);
        for (String key : NbtCompat.getKeys(map)) {
            try {
                UUID uuid = UUID.fromString(key);
                state.lastSeen.put(uuid, NbtCompat.getLong(map, key));
            } catch (Exception ignored) {
            }
        }
        return state;
    }

    public class_2487 save(class_2487 tag, class_7225.class_7874 provider) {
        tag.method_10544(KEY_VERSION, marketVersion);
        class_2487 map = new class_2487();
        for (Map.Entry<UUID, Long> e : lastSeen.entrySet()) {
            map.method_10544(e.getKey().toString(), e.getValue());
        }
        tag.method_10566(KEY_LAST_SEEN, map);
        return tag;
    }

    public long getVersion() {
        return marketVersion;
    }

    /**
     * Returns null rather than 0 for a player never marked, so callers can tell a player who was
     * never marked from one who saw version 0.
     */
    public Long getLastSeen(UUID player) {
        return lastSeen.get(player);
    }

    public void markSeen(UUID player, long version) {
        // The version is stored as given with no check against the current counter, so a later
        // call can move it backwards.
        lastSeen.put(player, version);
        this.method_80();
    }

    public long bump() {
        marketVersion += 1L;
        this.method_80();
        return marketVersion;
    }

    public static MarketNotifyState get(MinecraftServer server) {
        class_26 storage = server.method_30002().method_17983();
        class_7225.class_7874 provider = server.method_30002().method_30349();
        return SavedDataCompat.computeIfAbsent(storage, provider, "jalralin_market_notify",
                MarketNotifyState::new, MarketNotifyState::load, (state, prov) -> state.save(new class_2487(), prov));
    }
}
