/*
 * Runs a market view with a 6x9 grid of listings from MarketState above the player's three main
 * rows and hotbar. On the server, the constructor registers the handler in a weak set and fills
 * the grid; a click on a grid slot never moves items but tries to buy, or reclaim, the listing
 * mapped to that slot. After each purchase or reclaim, refreshAll rebuilds every registered
 * handler, and each rebuild sends market stats and rate text to its viewer. Instances whose player
 * is not a class_3222 keep viewer null and are neither registered nor filled.
 */
package com.jalralin.modid.screen;

import com.jalralin.modid.JalraLinMod;
import com.jalralin.modid.data.EconomyState;
import com.jalralin.modid.data.MarketBankConfig;
import com.jalralin.modid.data.MarketState;
import com.jalralin.modid.network.MarketRatesPayload;
import com.jalralin.modid.network.MarketStatsPayload;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public class MarketScreenHandler extends class_1703 {
    private static final int MARKET_ROWS = 6;
    private static final int MARKET_COLS = 9;
    private static final int MARKET_SIZE = MARKET_ROWS * MARKET_COLS;
    /**
     * Weak keys let a handler that was never removed be garbage collected instead of staying
     * reachable through this set.
     */
    private static final Set<MarketScreenHandler> OPEN_HANDLERS =
        Collections.newSetFromMap(new WeakHashMap<>());

    private final class_1277 marketInventory;
    private final class_1661 playerInventory;
    private final class_3222 viewer;
    /**
     * Maps grid slot index to listing id, with -1 for a slot without a listing; refreshFromState
     * rewrites it and method_7593 reads it.
     */
    private final int[] slotToListingId;

    public MarketScreenHandler(int syncId, class_1661 playerInventory) {
        super(JalraLinMod.MARKET_SCREEN_HANDLER, syncId);
        this.marketInventory = new class_1277(MARKET_SIZE);
        this.slotToListingId = new int[MARKET_SIZE];
        this.playerInventory = playerInventory;
        Arrays.fill(this.slotToListingId, -1);

        int xOffset = 8;
        int yOffset = 18;
        for (int row = 0; row < MARKET_ROWS; row++) {
            for (int col = 0; col < MARKET_COLS; col++) {
                // Grid slots are row-major 0 to 53; row 2, column 3 is index 21, drawn at x 62, y
                // 54.
                int index = col + row * MARKET_COLS;
                this.method_7621(new MarketSlot(this.marketInventory, index, xOffset + col * 18, yOffset + row * 18));
            }
        }

        int invYOffset = 140;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // The three main rows use inventory indices 9 to 35 and become handler slots 54 to
                // 80; the hotbar that follows uses inventory 0 to 8 as handler slots 81 to 89.
                this.method_7621(new class_1735(playerInventory, col + row * 9 + 9, xOffset + col * 18, invYOffset + row * 18));
            }
        }
        for (int i = 0; i < 9; i++) {
            this.method_7621(new class_1735(playerInventory, i, xOffset + i * 18, invYOffset + 58));
        }

        // Only here is the handler registered and given a viewer, so stats and rates are only ever
        // sent from server-side instances.
        if (playerInventory.field_7546 instanceof class_3222 serverPlayer) {
            OPEN_HANDLERS.add(this);
            this.viewer = serverPlayer;
            refreshFromState(serverPlayer.method_5682());
        } else {
            this.viewer = null;
        }
    }

    public boolean method_7597(class_1657 player) {
        return true;
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        // Mirrors the constructor: only server-side handlers were added to the set.
        if (player instanceof class_3222) {
            OPEN_HANDLERS.remove(this);
        }
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        // On the server, grid clicks return before super, so no item moves whatever the button or
        // action type; a slot mapped to -1 does nothing.
        if (slotIndex >= 0 && slotIndex < MARKET_SIZE && player instanceof class_3222 serverPlayer) {
            int listingId = this.slotToListingId[slotIndex];
            if (listingId != -1) {
                attemptBuy(serverPlayer, listingId);
            }
            return;
        }
        super.method_7593(slotIndex, button, actionType, player);
    }

    /**
     * Shift-click transfer: grid slots move toward handler slots 54 to 90 starting from the end,
     * player slots move into 0 to 54. It returns the empty stack if nothing could move, else the
     * copy taken before moving.
     */
    public class_1799 method_7601(class_1657 player, int slotIndex) {
        class_1799 moved = class_1799.field_8037;
        class_1735 slot = this.method_7611(slotIndex);
        if (slot != null && slot.method_7681()) {
            class_1799 stack = slot.method_7677();
            moved = stack.method_7972();
            int guiSlots = MARKET_SIZE;
            int invStart = guiSlots;
            int invEnd = invStart + 36;
            if (slotIndex < guiSlots) {
                if (!this.method_7616(stack, invStart, invEnd, true)) {
                    return class_1799.field_8037;
                }
            } else if (!this.method_7616(stack, 0, guiSlots, false)) {
                return class_1799.field_8037;
            }
            if (stack.method_7960()) {
                slot.method_53512(class_1799.field_8037);
            } else {
                slot.method_7668();
            }
        }
        return moved;
    }

    /**
     * The listing is taken out of MarketState before any check, so a second click on the same id
     * finds it gone and gets the already-sold message. Each later failure puts it back with
     * putBack.
     */
    private void attemptBuy(class_3222 buyer, int listingId) {
        MinecraftServer server = buyer.method_5682();
        if (server == null) {
            return;
        }
        MarketState market = MarketState.get(server);
        Optional<MarketState.Listing> removedOpt = market.remove(listingId);
        if (removedOpt.isEmpty()) {
            buyer.method_7353(class_2561.method_43470("Лот уже продан."), false);
            return;
        }
        MarketState.Listing listing = removedOpt.get();
        // A seller clicking their own listing gets a copy of its stack back with no money moving;
        // whatever method_7394 cannot place is passed to method_7328.
        if (listing.seller.equals(buyer.method_5667())) {
            class_1799 toReturn = listing.stack.method_7972();
            buyer.method_31548().method_7394(toReturn);
            if (!toReturn.method_7960()) {
                buyer.method_7328(toReturn, false);
            }
            buyer.method_7353(class_2561.method_43470("Лот снят с продажи."), false);
            refreshAll(server);
            return;
        }
        EconomyState economy = EconomyState.get(server);
        long balance = economy.get(buyer.method_5667());
        // For example, with balance 40 and price 50 the listing is put back and no money moves.
        if (balance < listing.price) {
            market.putBack(listing);
            buyer.method_7353(class_2561.method_43470("Недостаточно средств."), false);
            return;
        }

        class_1799 toGive = listing.stack.method_7972();
        // Checking room before handing anything over means a full inventory returns the listing
        // intact instead of delivering part of it.
        if (!canFitInInventory(buyer.method_31548(), toGive)) {
            market.putBack(listing);
            buyer.method_7353(class_2561.method_43470("Нет места в инвентаре."), false);
            return;
        }

        buyer.method_31548().method_7394(toGive);
        if (!toGive.method_7960()) {
            buyer.method_7328(toGive, false);
        }

        // The buyer loses the price and the seller gains it even if the seller is offline; addSale
        // adds the price to the total later read as capitalization.
        economy.add(buyer.method_5667(), -listing.price);
        economy.add(listing.seller, listing.price);
        market.addSale(listing.price);
        JalraLinMod.syncBalance(buyer);

        buyer.method_7353(class_2561.method_43470("Покупка выполнена."), false);
        class_3222 sellerOnline = server.method_3760().method_14602(listing.seller);
        if (sellerOnline != null) {
            JalraLinMod.syncBalance(sellerOnline);
            String itemName = listing.stack.method_7964().getString();
            int count = listing.stack.method_7947();
            sellerOnline.method_7353(class_2561.method_43470("Ваш лот продан (" + itemName + " x" + count + ", +" + listing.price + " на баланс)."), false);
        }
        refreshAll(server);
    }

    /**
     * Clears the grid, then makes two passes over the sorted listings. The first pass sums price,
     * item count and number of listings per item. The second fills at most 54 slots in sorted
     * order, so later listings are not shown.
     */
    private void refreshFromState(MinecraftServer server) {
        Arrays.fill(this.slotToListingId, -1);
        for (int i = 0; i < MARKET_SIZE; i++) {
            this.marketInventory.method_5447(i, class_1799.field_8037);
        }

        Map<class_1792, Long> totalPriceByItem = new HashMap<>();
        Map<class_1792, Integer> totalCountByItem = new HashMap<>();
        Map<class_1792, Integer> listingsByItem = new HashMap<>();
        for (MarketState.Listing listing : MarketState.get(server).getAllListingsSorted()) {
            class_1792 item = listing.stack.method_7909();
            totalPriceByItem.put(item, totalPriceByItem.getOrDefault(item, 0L) + listing.price);
            totalCountByItem.put(item, totalCountByItem.getOrDefault(item, 0) + listing.stack.method_7947());
            listingsByItem.put(item, listingsByItem.getOrDefault(item, 0) + 1);
        }
        int slot = 0;
        for (MarketState.Listing listing : MarketState.get(server).getAllListingsSorted()) {
            if (slot >= MARKET_SIZE) {
                break;
            }
            String sellerName = resolveSellerName(server, listing.seller);
            class_1792 item = listing.stack.method_7909();
            int listingCount = listingsByItem.getOrDefault(item, 0);
            int totalCount = totalCountByItem.getOrDefault(item, 0);
            // Integer division of summed price by summed count: listings of 10 items for 50 and 5
            // items for 40 give 90 / 15 = 6. Zero count gives 0.
            long avgPrice = totalCount > 0 ? totalPriceByItem.getOrDefault(item, 0L) / totalCount : 0L;
            // The average line is shown only when the item has more than one listing.
            class_1799 display = createDisplayStack(listing, sellerName, listingCount > 1, avgPrice);
            this.marketInventory.method_5447(slot, display);
            this.slotToListingId[slot] = listing.id;
            slot++;
        }

        this.method_7623();
        if (this.viewer != null) {
            // Turnover is the sum of prices of current listings, not of sales.
            long totalTurnover = 0L;
            for (long price : totalPriceByItem.values()) {
                totalTurnover += price;
            }
            long avgTurnover = 0L;
            // Adds up per-item unit averages: items averaging 6 and 3 give 9.
            for (Map.Entry<class_1792, Long> entry : totalPriceByItem.entrySet()) {
                int totalCount = totalCountByItem.getOrDefault(entry.getKey(), 0);
                if (totalCount > 0) {
                    avgTurnover += entry.getValue() / totalCount;
                }
            }
            long capitalization = MarketState.get(server).getTotalSales();
            ServerPlayNetworking.send(this.viewer, new MarketStatsPayload(totalTurnover, avgTurnover, capitalization));
            String ratesText = MarketBankConfig.ensureLoaded(server).buildRatesText(server);
            ServerPlayNetworking.send(this.viewer, new MarketRatesPayload(ratesText));
        }
    }

    /**
     * Tries the online player's profile first, then a lookup through method_3793 if it is present,
     * and falls back to the UUID string.
     */
    private static String resolveSellerName(MinecraftServer server, UUID seller) {
        class_3222 online = server.method_3760().method_14602(seller);
        if (online != null) {
            return online.method_7334().getName();
        }
        if (server.method_3793() != null) {
            Optional<GameProfile> cached = server.method_3793().method_14512(seller);
            if (cached.isPresent()) {
                return cached.get().getName();
            }
        }
        return seller.toString();
    }

    private static class_1799 createDisplayStack(MarketState.Listing listing, String sellerName, boolean showAverage, long avgPrice) {
        // Works on a copy so the listing's own stack keeps no lore; the lines are price, optional
        // average and seller.
        class_1799 display = listing.stack.method_7972();
        List<class_2561> lore = new ArrayList<>();
        lore.add(class_2561.method_43470("Цена: " + listing.price));
        if (showAverage) {
            lore.add(class_2561.method_43470("Средняя цена за 1 шт.: " + avgPrice));
        }
        lore.add(class_2561.method_43470("Продавец: " + sellerName));
        display.method_57379(class_9334.field_49632, new class_9290(lore));
        return display;
    }

    /**
     * Estimates room in the first min(36, size) slots: an empty slot counts a full stack, and a
     * slot matching per method_31577 counts its free room. For 64 items with limit 64, a matching
     * slot holding 40 leaves 40 to place, and one empty slot then makes it fit. An empty stack
     * always fits.
     */
    private static boolean canFitInInventory(class_1661 inventory, class_1799 stack) {
        if (stack.method_7960()) {
            return true;
        }
        int remaining = stack.method_7947();
        int maxPerStack = Math.min(stack.method_7914(), inventory.method_5444());
        int mainSlots = Math.min(36, inventory.method_5439());
        for (int i = 0; i < mainSlots; i++) {
            class_1799 slot = inventory.method_5438(i);
            if (slot.method_7960()) {
                remaining -= maxPerStack;
            } else if (class_1799.method_31577(slot, stack)) {
                int room = maxPerStack - slot.method_7947();
                if (room > 0) {
                    remaining -= room;
                }
            }
            if (remaining <= 0) {
                return true;
            }
        }
        return false;
    }

    public static void refreshAll(MinecraftServer server) {
        // Iterates a snapshot array, so changes to the set during the loop do not affect it.
        for (MarketScreenHandler handler : OPEN_HANDLERS.toArray(new MarketScreenHandler[0])) {
            handler.refreshFromState(server);
        }
    }

    /**
     * Grid slot whose method_7680 and method_7674 return false for any stack or player.
     */
    private static class MarketSlot extends class_1735 {
        public MarketSlot(class_1277 inventory, int index, int x, int y) {
            super(inventory, index, x, y);
        }

        public boolean method_7680(class_1799 stack) {
            return false;
        }

        public boolean method_7674(class_1657 playerEntity) {
            return false;
        }
    }
}
