/*
 * Keeps the server's market listings in a map keyed by listing id, together with the next id to
 * hand out and a running sales total, and stores all three in one compound tag. get returns the
 * instance held in the overworld's data storage: it is either created empty or built by load, and
 * written back through save. Listing.toTag and Listing.fromTag convert single listings to and from
 * tags for those two paths. The methods that change state are synchronized and call method_80
 * after a change.
 */
package com.jalralin.modid.data;

import com.jalralin.modid.util.NbtCompat;
import com.jalralin.modid.util.SavedDataCompat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_26;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MarketState extends class_18 {
    private static final Logger LOGGER = LogManager.getLogger("jalralin");

    /**
     * One market offer; every field is final, so a changed offer has to be built as a new Listing.
     */
    public static class Listing {
        public final int id;
        public final UUID seller;
        public final class_1799 stack;
        public final long price;
        public final long createdAt;

        public Listing(int id, UUID seller, class_1799 stack, long price, long createdAt) {
            this.id = id;
            this.seller = seller;
            this.stack = stack;
            this.price = price;
            this.createdAt = createdAt;
        }

        /**
         * Writes the same keys that fromTag reads back: id, seller as its string form, stackData,
         * price and createdAt.
         */
        public class_2487 toTag(class_7225.class_7874 pr) {
            class_2487 t = new class_2487();
            t.method_10569("id", id);
            t.method_10582("seller", seller.toString());
            // A save result that is not a compound is stored as an empty compound, which fromTag
            // loads as the empty stack.
            t.method_10566("stackData", NbtCompat.saveItemStack(stack, pr));
            t.method_10544("price", price);
            t.method_10544("createdAt", createdAt);
            return t;
        }

        /**
         * Load a listing from a tag.
         * Supports both new format (full NBT) and legacy format (item + count only).
         * For legacy format, NBT components will be lost, but the listing will still load.
         */
        public static Listing fromTag(class_2487 t, class_7225.class_7874 pr) {
            int id = NbtCompat.getInt(t, "id");
            String sellerStr = NbtCompat.getString(t, "seller");
            // An empty seller string yields a fixed UUID instead of failing in UUID.fromString; a
            // non-empty string that is not a valid UUID still throws.
            UUID seller = sellerStr.isEmpty() ? new UUID(0, 0) : UUID.fromString(sellerStr);

            class_1799 stack;
            if (NbtCompat.getKeys(t).contains("stackData")) {
                // New format: full ItemStack with NBT components
                stack = NbtCompat.parseItemStack(pr, NbtCompat.getCompound(t, "stackData"));
            } else {
                // Legacy format: only item + count, NBT components lost
                String itemStr = NbtCompat.getString(t, "item");
                // A null or empty item string falls back to "minecraft:air", so the id parse below
                // always has input.
                if (itemStr == null || itemStr.isEmpty()) {
                    itemStr = "minecraft:air";
                }
                class_2960 itemId = class_2960.method_60654(itemStr);
                // An id that is not in the item registry gives class_1802.field_8162 instead of an
                // exception.
                class_1792 item = class_7923.field_41178.method_17966(itemId).orElse(class_1802.field_8162);
                int count = NbtCompat.getInt(t, "count");
                // A count of 0 or less becomes 1, so the rebuilt stack holds at least one item.
                if (count <= 0) count = 1;
                stack = new class_1799(item, count);
                LOGGER.debug("Loaded listing #{} in legacy format (item+count only), NBT components may be lost", id);
            }

            long price = NbtCompat.getLong(t, "price");
            long createdAt = NbtCompat.getLong(t, "createdAt");
            return new Listing(id, seller, stack, price, createdAt);
        }
    }

    /**
     * Keys always equal the stored Listing's own id, because every put here uses l.id or the id
     * just given to the Listing.
     */
    private final Map<Integer, Listing> listings = new HashMap<>();
    /**
     * Next id that add will assign; load replaces it with the stored value or recomputes it.
     */
    private int nextId = 1;
    private long totalSales = 0L;

    private static final String KEY_NEXT_ID = "nextId";
    private static final String KEY_TOTAL_SALES = "totalSales";
    private static final String KEY_LISTINGS = "listings";

    /**
     * Listings are put in the order they are read, so a later tag with an id already seen replaces
     * the earlier one.
     */
    public static MarketState load(class_2487 t, class_7225.class_7874 pr) {
        MarketState s = new MarketState();
        s.nextId = NbtCompat.getInt(t, KEY_NEXT_ID);
        s.totalSales = NbtCompat.getLong(t, KEY_TOTAL_SALES);
        class_2499 list = NbtCompat.getList(t, KEY_LISTINGS, 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 c = NbtCompat.getCompound(list, i);
            Listing l = Listing.fromTag(c, pr);
            s.listings.put(l.id, l);
        }
        // A stored nextId of 0 or less is rebuilt from the listings: with ids 3 and 7 it becomes
        // 8, and with no listings it becomes 1.
        if (s.nextId <= 0) {
            int max = 0;
            for (int id : s.listings.keySet()) max = Math.max(max, id);
            s.nextId = max + 1;
        }
        return s;
    }

    /**
     * Writes into the given tag and returns it; listings appear in HashMap iteration order, not id
     * order.
     */
    public class_2487 save(class_2487 t, class_7225.class_7874 pr) {
        t.method_10569(KEY_NEXT_ID, nextId);
        t.method_10544(KEY_TOTAL_SALES, totalSales);
        class_2499 arr = new class_2499();
        for (Listing l : listings.values()) arr.add(l.toTag(pr));
        t.method_10566(KEY_LISTINGS, arr);
        return t;
    }

    /**
     * Takes the current nextId and then increments it, so ids handed out by one state keep rising,
     * and it stores stack.method_7972() instead of the caller's stack object.
     */
    public synchronized Listing add(UUID seller, class_1799 stack, long price, long createdAt) {
        int id = nextId++;
        Listing l = new Listing(id, seller, stack.method_7972(), price, createdAt);
        listings.put(id, l);
        this.method_80();
        return l;
    }

    /**
     * Get a listing by ID without removing it.
     * @param id Listing ID
     * @return Optional containing the listing, or empty if not found
     */
    public synchronized Optional<Listing> getListing(int id) {
        return Optional.ofNullable(listings.get(id));
    }

    /**
     * An unknown id gives an empty Optional and leaves the state unchanged, without calling
     * method_80.
     */
    public synchronized Optional<Listing> remove(int id) {
        Listing removed = listings.remove(id);
        if (removed != null) this.method_80();
        return Optional.ofNullable(removed);
    }

    /**
     * Puts the listing back under its own id, replacing any entry with that id, and moves nextId
     * past it. For example, id 12 with nextId 10 sets nextId to 13, so later adds cannot reuse 12.
     */
    public synchronized void putBack(Listing l) {
        listings.put(l.id, l);
        if (l.id >= nextId) nextId = l.id + 1;
        this.method_80();
    }

    /**
     * Returns a new list sorted by ascending id, but the Listing objects in it are the ones held
     * in the map.
     */
    public synchronized List<Listing> getAllListingsSorted() {
        List<Listing> out = new ArrayList<>(listings.values());
        out.sort(Comparator.comparingInt(a -> a.id));
        return out;
    }

    /**
     * Counts by scanning every listing, so the cost grows with the total number of listings.
     */
    public synchronized int countBySeller(UUID seller) {
        int c = 0;
        for (Listing l : listings.values()) {
            if (l.seller.equals(seller)) c++;
        }
        return c;
    }

    /**
     * Adds v without any range check; a negative v lowers the total, and a sum past Long.MAX_VALUE
     * wraps under Java long arithmetic.
     */
    public synchronized void addSale(long v) {
        totalSales += v;
        this.method_80();
    }

    public synchronized long getTotalSales() {
        return totalSales;
    }

    /**
     * Both the storage and the registry provider come from server.method_30002().
     */
    public static MarketState get(MinecraftServer server) {
        class_26 storage = server.method_30002().method_17983();
        class_7225.class_7874 provider = server.method_30002().method_30349();
        // Created empty on first use, otherwise loaded from the "jalralin_market" entry.
        return SavedDataCompat.computeIfAbsent(storage, provider, "jalralin_market",
                MarketState::new, MarketState::load, (state, prov) -> state.save(new class_2487(), prov));
    }
}
