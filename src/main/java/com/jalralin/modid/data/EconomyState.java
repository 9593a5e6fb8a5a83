/*
 * Keeps each player's balance keyed by UUID in saved world data, written as UUID strings mapped to
 * long values under one key. The static get fetches the shared instance from the overworld's
 * storage. get, set and add are synchronized on that instance, so the read-then-write in add
 * cannot interleave with another of these calls. Each set flags the data as changed so it is
 * written out.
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

public class EconomyState extends class_18 {
    private static final String KEY_BALANCES = "balances";

    private final Map<UUID, Long> balances = new HashMap<>();

    public static EconomyState load(class_2487 tag, class_7225.class_7874 provider) {
        EconomyState state = new EconomyState();
        class_2487 map = NbtCompat.getCompound(tag, KEY_BALANCES);
        for (String key : NbtCompat.getKeys(map)) {
            try {
                UUID uuid = UUID.fromString(key);
                // A key that is not a valid UUID throws, and only that entry is skipped; the rest
                // still load.
                state.balances.put(uuid, NbtCompat.getLong(map, key));
            } catch (Exception ignored) {
            }
        }
        return state;
    }

    public class_2487 save(class_2487 tag, class_7225.class_7874 provider) {
        class_2487 map = new class_2487();
        for (Map.Entry<UUID, Long> e : balances.entrySet()) {
            map.method_10544(e.getKey().toString(), e.getValue());
        }
        tag.method_10566(KEY_BALANCES, map);
        return tag;
    }

    public synchronized long get(UUID player) {
        // A player with no entry has a balance of 0.
        return balances.getOrDefault(player, 0L);
    }

    public synchronized void set(UUID player, long amount) {
        balances.put(player, amount);
        this.method_80();
    }

    public synchronized void add(UUID player, long delta) {
        set(player, get(player) + delta);
    }

    public static EconomyState get(MinecraftServer server) {
        class_26 storage = server.method_30002().method_17983();
        class_7225.class_7874 provider = server.method_30002().method_30349();
        return SavedDataCompat.computeIfAbsent(storage, provider, "jalralin_economy",
                EconomyState::new, EconomyState::load, (state, prov) -> state.save(new class_2487(), prov));
    }
}
