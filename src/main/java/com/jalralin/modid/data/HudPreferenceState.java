/*
 * Remembers a per-player hidden flag keyed by UUID, saved with the world as UUID strings mapped to
 * booleans under one key. The static get returns the instance kept in the overworld's storage, and
 * setHidden flags it as changed so the choice is written out. Unlike the balance store, its
 * methods are not synchronized.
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

public class HudPreferenceState extends class_18 {
    private static final String KEY_HIDDEN = "hidden";

    private final Map<UUID, Boolean> hidden = new HashMap<>();

    public static HudPreferenceState load(class_2487 tag, class_7225.class_7874 provider) {
        HudPreferenceState state = new HudPreferenceState();
        class_2487 map = NbtCompat.getCompound(tag, KEY_HIDDEN);
        for (String key : NbtCompat.getKeys(map)) {
            try {
                UUID uuid = UUID.fromString(key);
                // Entries whose key is not a UUID are skipped one at a time, and the others still
                // load.
                state.hidden.put(uuid, NbtCompat.getBoolean(map, key));
            } catch (Exception ignored) {
            }
        }
        return state;
    }

    public class_2487 save(class_2487 tag, class_7225.class_7874 provider) {
        class_2487 map = new class_2487();
        for (Map.Entry<UUID, Boolean> e : hidden.entrySet()) {
            map.method_10556(e.getKey().toString(), e.getValue());
        }
        tag.method_10566(KEY_HIDDEN, map);
        return tag;
    }

    public boolean isHidden(UUID player) {
        // Players with no stored entry count as not hidden.
        return hidden.getOrDefault(player, false);
    }

    public void setHidden(UUID player, boolean value) {
        hidden.put(player, value);
        // Storing false keeps an explicit entry rather than removing it, and it reads the same as
        // having no entry.
        this.method_80();
    }

    public static HudPreferenceState get(MinecraftServer server) {
        class_26 storage = server.method_30002().method_17983();
        class_7225.class_7874 provider = server.method_30002().method_30349();
        return SavedDataCompat.computeIfAbsent(storage, provider, "jalralin_hud_pref",
                HudPreferenceState::new, HudPreferenceState::load, (state, prov) -> state.save(new class_2487(), prov));
    }
}
