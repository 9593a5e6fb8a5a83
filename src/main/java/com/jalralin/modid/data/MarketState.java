package com.jalralin.modid.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Market listings and the running sales total, stored once in the overworld's data storage and
 * shared by all dimensions. Mutators are synchronized and mark the data dirty so it is saved.
 */
public class MarketState extends SavedData {
    private static final Logger LOGGER = LogManager.getLogger("jalralin");

    public static class Listing {
        public final int id;
        public final UUID seller;
        public final ItemStack stack;
        public final long price;
        public final long createdAt;

        public Listing(int id, UUID seller, ItemStack stack, long price, long createdAt) {
            this.id = id;
            this.seller = seller;
            this.stack = stack;
            this.price = price;
            this.createdAt = createdAt;
        }

        public CompoundTag toTag(HolderLookup.Provider pr) {
            CompoundTag t = new CompoundTag();
            t.putInt("id", id);
            t.putString("seller", seller.toString());
            Tag stackTag = stack.save(pr);
            // Only a compound result is stored. Without "stackData", fromTag takes the legacy
            // path, finds no "item" and loads air with a count of 1.
            if (stackTag instanceof CompoundTag ct) {
                t.put("stackData", ct);
            }
            t.putLong("price", price);
            t.putLong("createdAt", createdAt);
            return t;
        }

        /**
         * Load a listing from a tag.
         * Supports both new format (full NBT) and legacy format (item + count only).
         * For legacy format, NBT components will be lost, but the listing will still load.
         */
        public static Listing fromTag(CompoundTag t, HolderLookup.Provider pr) {
            int id = t.getInt("id");
            String sellerStr = t.getString("seller");
            // A missing or empty seller becomes the all-zero UUID, so such listings all count
            // under that one seller.
            UUID seller = sellerStr.isEmpty() ? new UUID(0, 0) : UUID.fromString(sellerStr);

            ItemStack stack;
            if (t.contains("stackData")) {
                // New format: full ItemStack with NBT components
                stack = ItemStack.parseOptional(pr, t.getCompound("stackData"));
            } else {
                // Legacy format: only item + count, NBT components lost
                String itemStr = t.getString("item");
                if (itemStr == null || itemStr.isEmpty()) {
                    itemStr = "minecraft:air";
                }
                ResourceLocation itemId = ResourceLocation.parse(itemStr);
                Item item = BuiltInRegistries.ITEM.get(itemId);
                int count = t.getInt("count");
                // A missing or non-positive count is raised to 1, so a legacy entry never loads as
                // an empty stack.
                if (count <= 0) count = 1;
                stack = new ItemStack(item, count);
                LOGGER.debug("Loaded listing #{} in legacy format (item+count only), NBT components may be lost", id);
            }

            long price = t.getLong("price");
            long createdAt = t.getLong("createdAt");
            return new Listing(id, seller, stack, price, createdAt);
        }
    }

    private final Map<Integer, Listing> listings = new HashMap<>();
    private int nextId = 1;
    private long totalSales = 0L;

    private static final String KEY_NEXT_ID = "nextId";
    private static final String KEY_TOTAL_SALES = "totalSales";
    private static final String KEY_LISTINGS = "listings";

    public static MarketState load(CompoundTag t, HolderLookup.Provider pr) {
        MarketState s = new MarketState();
        s.nextId = t.getInt(KEY_NEXT_ID);
        s.totalSales = t.getLong(KEY_TOTAL_SALES);
        // 10 is the compound tag type, so only compound entries are read.
        ListTag list = t.getList(KEY_LISTINGS, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.getCompound(i);
            Listing l = Listing.fromTag(c, pr);
            // If two entries share an id, the later one replaces the earlier.
            s.listings.put(l.id, l);
        }
        // A missing "nextId" reads as 0, so it is rebuilt from the highest stored id. For example,
        // ids 3 and 7 give 8.
        if (s.nextId <= 0) {
            int max = 0;
            for (int id : s.listings.keySet()) max = Math.max(max, id);
            s.nextId = max + 1;
        }
        return s;
    }

    @Override
    public CompoundTag save(CompoundTag t, HolderLookup.Provider pr) {
        t.putInt(KEY_NEXT_ID, nextId);
        t.putLong(KEY_TOTAL_SALES, totalSales);
        ListTag arr = new ListTag();
        for (Listing l : listings.values()) arr.add(l.toTag(pr));
        t.put(KEY_LISTINGS, arr);
        return t;
    }

    public synchronized Listing add(UUID seller, ItemStack stack, long price, long createdAt) {
        // Ids only increase and are never reused after remove.
        int id = nextId++;
        // Copied so later changes to the caller's stack do not alter the stored listing.
        Listing l = new Listing(id, seller, stack.copy(), price, createdAt);
        listings.put(id, l);
        setDirty();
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

    public synchronized Optional<Listing> remove(int id) {
        Listing removed = listings.remove(id);
        if (removed != null) setDirty();
        return Optional.ofNullable(removed);
    }

    /**
     * Restores a listing under its own id. It raises nextId past that id so a later add cannot
     * overwrite it. For example, id 9 with nextId 5 sets nextId to 10.
     */
    public synchronized void putBack(Listing l) {
        listings.put(l.id, l);
        if (l.id >= nextId) nextId = l.id + 1;
        setDirty();
    }

    public synchronized List<Listing> getAllListingsSorted() {
        List<Listing> out = new ArrayList<>(listings.values());
        // Ids grow with each add, so this is also the order in which listings were added.
        out.sort(Comparator.comparingInt(a -> a.id));
        return out;
    }

    public synchronized int countBySeller(UUID seller) {
        int c = 0;
        for (Listing l : listings.values()) {
            if (l.seller.equals(seller)) c++;
        }
        return c;
    }

    public synchronized void addSale(long v) {
        totalSales += v;
        setDirty();
    }

    public synchronized long getTotalSales() {
        return totalSales;
    }

    public static MarketState get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        DimensionDataStorage ds = overworld.getDataStorage();
        // Created empty on first use, otherwise loaded from the "jalralin_market" entry.
        return ds.computeIfAbsent(new SavedData.Factory<>(MarketState::new, MarketState::load, null), "jalralin_market");
    }
}
