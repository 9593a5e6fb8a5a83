/*
 * Keeps a per-player log of economic actions in saved world data, newest first and capped at 100
 * entries each. record stamps an entry with the current system time, puts it at the front and
 * trims the oldest, and getRecent copies out the newest entries. Transaction turns each entry into
 * a compound tag for saving and into a translatable chat line for display. record and getRecent
 * are synchronized on the instance, and record flags the data as changed.
 */
package com.jalralin.modid.data;

import com.jalralin.modid.util.NbtCompat;
import com.jalralin.modid.util.SavedDataCompat;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_26;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class TransactionHistoryState extends class_18 {

    private static final String KEY_HISTORY = "history";
    /**
     * This is the per-player limit; once a list goes past it, record drops entries from the old
     * end.
     */
    private static final int MAX_PER_PLAYER = 100;
    /**
     * Timestamps show as day.month hour:minute in the server's default time zone, with no year.
     */
    private static final DateTimeFormatter FORMATTER =
            DateTimeFormatter.ofPattern("dd.MM HH:mm").withZone(ZoneId.systemDefault());

    /**
     * One immutable log entry. action is a free-form code whose known values pick a message in
     * format, and amount is signed.
     */
    public static class Transaction {
        public final String action;
        public final String itemName;
        public final int count;
        public final long amount;
        public final long timestamp;
        public final String otherPlayer;

        public Transaction(String action, String itemName, int count, long amount, long timestamp, String otherPlayer) {
            this.action = action;
            this.itemName = itemName;
            this.count = count;
            this.amount = amount;
            this.timestamp = timestamp;
            this.otherPlayer = otherPlayer;
        }

        public class_2487 toTag() {
            class_2487 tag = new class_2487();
            tag.method_10582("action", action);
            tag.method_10582("itemName", itemName);
            tag.method_10569("count", count);
            tag.method_10544("amount", amount);
            tag.method_10544("timestamp", timestamp);
            // A null other player is written as an empty string.
            tag.method_10582("otherPlayer", otherPlayer == null ? "" : otherPlayer);
            return tag;
        }

        public static Transaction fromTag(class_2487 tag) {
            return new Transaction(
                    NbtCompat.getString(tag, "action"),
                    NbtCompat.getString(tag, "itemName"),
                    NbtCompat.getInt(tag, "count"),
                    NbtCompat.getLong(tag, "amount"),
                    NbtCompat.getLong(tag, "timestamp"),
                    NbtCompat.getString(tag, "otherPlayer")
            );
        }

        public class_2561 format() {
            String time = FORMATTER.format(Instant.ofEpochMilli(timestamp));
            // The + is added only for zero or positive amounts, because negative amounts already
            // print their own minus sign; for example, 50 shows as +50 and -50 as -50.
            String sign = amount >= 0 ? "+" : "";
            // BUY, BANK_BUY and FEE show the absolute amount, so a stored -200 prints as 200.
            // SELL, SELL_INCOME and BANK_SELL print the amount as stored, and SEND and unknown
            // actions print the sign with it.
            return switch (action) {
                case "BUY" -> class_2561.method_43469("history.jalralin.buy",
                        time, itemName, count, Math.abs(amount));
                case "SELL" -> class_2561.method_43469("history.jalralin.sell",
                        time, itemName, count, amount);
                case "SELL_INCOME" -> class_2561.method_43469("history.jalralin.sell_income",
                        time, itemName, count, amount);
                case "SEND" -> class_2561.method_43469("history.jalralin.send",
                        time, otherPlayer == null ? "" : otherPlayer, sign, amount);
                case "BANK_BUY" -> class_2561.method_43469("history.jalralin.bank_buy",
                        time, itemName, count, Math.abs(amount));
                case "BANK_SELL" -> class_2561.method_43469("history.jalralin.bank_sell",
                        time, itemName, count, amount);
                case "FEE" -> class_2561.method_43469("history.jalralin.fee",
                        time, Math.abs(amount));
                // Any action without its own case falls back to a generic line that includes the
                // raw action code.
                default -> class_2561.method_43469("history.jalralin.default",
                        time, action, sign, amount);
            };
        }
    }

    /**
     * Each list is ordered newest first, so index 0 is the latest entry.
     */
    private final Map<UUID, LinkedList<Transaction>> history = new HashMap<>();

    public static TransactionHistoryState load(class_2487 tag, class_7225.class_7874 provider) {
        TransactionHistoryState state = new TransactionHistoryState();
        class_2487 historyTag = NbtCompat.getCompound(tag, KEY_HISTORY);
        for (String uuidKey : NbtCompat.getKeys(historyTag)) {
            try {
                // If the key is not a UUID or reading this player's list throws, that player's
                // whole history is skipped; other players still load.
                UUID uuid = UUID.fromString(uuidKey);
                // Type 10 asks for a list of compound tags, the form save writes.
                class_2499 list = NbtCompat.getList(historyTag, uuidKey, 10);
                LinkedList<Transaction> transactions = new LinkedList<>();
                for (int i = 0; i < list.size(); i++) {
                    transactions.add(Transaction.fromTag(NbtCompat.getCompound(list, i)));
                }
                state.history.put(uuid, transactions);
            } catch (Exception ignored) {
            }
        }
        return state;
    }

    public class_2487 save(class_2487 tag, class_7225.class_7874 provider) {
        class_2487 historyTag = new class_2487();
        for (Map.Entry<UUID, LinkedList<Transaction>> entry : history.entrySet()) {
            class_2499 list = new class_2499();
            for (Transaction t : entry.getValue()) {
                list.add(t.toTag());
            }
            historyTag.method_10566(entry.getKey().toString(), list);
        }
        tag.method_10566(KEY_HISTORY, historyTag);
        return tag;
    }

    public synchronized void record(UUID player, String action, String itemName, int count, long amount, String otherPlayer) {
        LinkedList<Transaction> list = history.computeIfAbsent(player, k -> new LinkedList<>());
        // The timestamp is wall-clock time in milliseconds, the value format later turns into a
        // date.
        list.addFirst(new Transaction(action, itemName, count, amount, System.currentTimeMillis(), otherPlayer));
        // This usually removes at most one entry, since each call adds one; the loop also trims a
        // loaded list that is longer than the cap.
        while (list.size() > MAX_PER_PLAYER) {
            list.removeLast();
        }
        this.method_80();
    }

    public synchronized List<Transaction> getRecent(UUID player, int limit) {
        LinkedList<Transaction> list = history.get(player);
        if (list == null || list.isEmpty()) return List.of();
        // limit must not be negative: min(-1, n) gives a negative end index and subList throws. A
        // limit of 0 returns an empty list.
        int count = Math.min(limit, list.size());
        // The entries are copied into a new list, so later record calls do not change what the
        // caller holds.
        return new ArrayList<>(list.subList(0, count));
    }

    public static TransactionHistoryState get(MinecraftServer server) {
        class_26 storage = server.method_30002().method_17983();
        class_7225.class_7874 provider = server.method_30002().method_30349();
        // Stored under the name jalralin_history in the overworld's storage, the same way as the
        // other state classes.
        return SavedDataCompat.computeIfAbsent(storage, provider, "jalralin_history",
                TransactionHistoryState::new, TransactionHistoryState::load, (state, prov) -> state.save(new class_2487(), prov));
    }
}
