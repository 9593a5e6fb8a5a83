/*
 * Keeps a table of bets keyed by integer id, each bet holding sender, receiver, amount, message
 * and creation time in final fields. New ids come from a counter that only increases, so ids of
 * removed bets are not handed out again. CODEC saves the counter together with the list of bets,
 * and the private constructor rebuilds the map from that list on load. add and a successful remove
 * call method_80, while get and getAll only read. Every instance method is synchronized on the
 * state object.
 */
package com.jalralin.modid.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_10741;
import net.minecraft.class_18;
import net.minecraft.class_26;
import net.minecraft.class_4284;
import net.minecraft.class_5699;
import net.minecraft.server.MinecraftServer;

public class BetState extends class_18 {
    public static class Bet {
        public final int id;
        public final UUID sender;
        public final UUID receiver;
        public final long amount;
        public final String message;
        public final long createdAt;

        public Bet(int id, UUID sender, UUID receiver, long amount, String message, long createdAt) {
            this.id = id;
            this.sender = sender;
            this.receiver = receiver;
            this.amount = amount;
            this.message = message;
            this.createdAt = createdAt;
        }
    }

    /**
     * UUIDs are stored as their string form; a malformed string makes UUID.fromString throw while
     * decoding.
     */
    private static final Codec<UUID> UUID_CODEC = class_5699.field_41759
        .xmap(UUID::fromString, UUID::toString);

    private static final Codec<Bet> BET_CODEC = RecordCodecBuilder.create(instance -> instance
        .group(
            Codec.INT.fieldOf("id").forGetter(b -> b.id),
            UUID_CODEC.fieldOf("sender").forGetter(b -> b.sender),
            UUID_CODEC.fieldOf("receiver").forGetter(b -> b.receiver),
            Codec.LONG.fieldOf("amount").forGetter(b -> b.amount),
            Codec.STRING.fieldOf("message").forGetter(b -> b.message),
            Codec.LONG.fieldOf("createdAt").forGetter(b -> b.createdAt)
        )
        .apply(instance, Bet::new)
    );

    /**
     * A missing nextId decodes as 1 and missing bets as an empty list, so data without these keys
     * yields an empty state. Bets are written in HashMap iteration order, not sorted by id.
     */
    public static final Codec<BetState> CODEC = RecordCodecBuilder.create(instance -> instance
        .group(
            Codec.INT.optionalFieldOf("nextId", 1).forGetter(state -> state.nextId),
            BET_CODEC.listOf().optionalFieldOf("bets", java.util.List.of()).forGetter(state -> List.copyOf(state.bets.values()))
        )
        .apply(instance, BetState::new)
    );

    private final Map<Integer, Bet> bets = new HashMap<>();
    private int nextId = 1;

    public BetState() {
    }

    /**
     * If the saved list holds two bets with the same id, the later one replaces the earlier in the
     * map. nextId is taken as saved, not recomputed from the bets.
     */
    private BetState(int nextId, List<Bet> bets) {
        this.nextId = nextId;
        for (Bet bet : bets) {
            this.bets.put(bet.id, bet);
        }
    }

    public synchronized Bet add(UUID sender, UUID receiver, long amount, String message, long createdAt) {
        // Post-increment: on a fresh state the first bet gets id 1 and the counter moves to 2.
        int id = nextId++;
        Bet bet = new Bet(id, sender, receiver, amount, message, createdAt);
        bets.put(id, bet);
        method_80();
        return bet;
    }

    public synchronized Optional<Bet> get(int id) {
        return Optional.ofNullable(bets.get(id));
    }

    public synchronized Optional<Bet> remove(int id) {
        // An unknown id leaves the map untouched, skips method_80 and returns an empty Optional.
        Bet removed = bets.remove(id);
        if (removed != null) {
            method_80();
        }
        return Optional.ofNullable(removed);
    }

    public synchronized List<Bet> getAll() {
        // Returns a new list, so callers may change it without touching the map; its order follows
        // the HashMap.
        return new ArrayList<>(bets.values());
    }

    public static class_10741<BetState> createStateType() {
        // Passes the name "jalralin_bets", the no-arg constructor for an empty state with nextId
        // 1, and CODEC.
        return new class_10741("jalralin_bets", BetState::new, CODEC, class_4284.field_19212);
    }

    public static BetState get(MinecraftServer server) {
        class_26 manager = server.method_30002().method_17983();
        return manager.method_17924(createStateType());
    }
}
