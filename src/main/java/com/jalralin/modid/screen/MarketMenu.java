/*
 * Shows market listings in a 54-slot grid, 45 listings per page plus a navigation row, above the
 * viewer's 36 inventory slots, and turns clicks on listing slots into buy requests. On the server
 * side each menu adds itself to a shared weak set, and refreshFromState rebuilds it from
 * MarketState. A rebuild clears the grid and the slot-to-listing map, clamps the page, writes the
 * page's listings with price, average and seller lore, draws the navigation row, then sends market
 * stats and bank rates to the viewer. Page-arrow clicks rebuild one menu; refreshAll rebuilds
 * every registered one.
 */
package com.jalralin.modid.screen;

import com.jalralin.modid.JalraLinMod;
import com.jalralin.modid.data.MarketBankConfig;
import com.jalralin.modid.data.MarketState;
import com.jalralin.modid.data.MarketState.Listing;
import com.jalralin.modid.network.MarketStatsPacket;
import com.jalralin.modid.network.OpenBuyConfirmPacket;
import com.jalralin.modid.util.ServerCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public class MarketMenu extends class_1703 {
   private static final int MARKET_ROWS = 6;
   private static final int MARKET_COLS = 9;
   private static final int TOTAL_SLOTS = 54;
   /**
    * Only slots 0 to 44, the first five rows, hold listings.
    */
   private static final int ITEMS_PER_PAGE = 45;
   /**
    * Slot 45 begins the bottom row: 45 is the back arrow, 49 the page info and 53 the forward
    * arrow.
    */
   private static final int NAV_ROW_START = 45;
   /**
    * Weak keys let a menu that was never closed drop out once unreachable; iterating the
    * synchronized wrapper still needs its lock, as refreshAll takes.
    */
   private static final Set<MarketMenu> OPEN_MENUS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
   private final class_1277 marketInventory = new class_1277(TOTAL_SLOTS);
   /**
    * Maps each grid slot to the listing id drawn there, or -1 for empty and navigation slots.
    */
   private final int[] slotToListingId = new int[TOTAL_SLOTS];
   private final class_1661 playerInventory;
   /**
    * Null when the owner is not a class_3222; stats and rates packets are only sent when it is
    * set.
    */
   private final class_3222 viewer;
   /**
    * Zero-based, and kept within 0 to totalPages - 1 by refreshFromState and handleNavClick.
    */
   private int currentPage = 0;
   private int totalPages = 1;

   /**
    * Slots are added in a fixed order, grid 0-53, main inventory 54-80, hotbar 81-89, which
    * method_7601 depends on through TOTAL_SLOTS and TOTAL_SLOTS + 36.
    */
   public MarketMenu(int syncId, class_1661 playerInventory) {
      super(JalraLinMod.MARKET_MENU, syncId);
      this.playerInventory = playerInventory;
      Arrays.fill(this.slotToListingId, -1);
      int xOffset = 8;
      int yOffset = 18;

      for (int row = 0; row < MARKET_ROWS; row++) {
         for (int col = 0; col < MARKET_COLS; col++) {
            // Row-major, so row 5, column 0 is index 45, the first navigation slot.
            int index = col + row * MARKET_COLS;
            this.method_7621(new MarketSlot(this.marketInventory, index, xOffset + col * 18, yOffset + row * 18));
         }
      }

      int invYOffset = 140;

      for (int row = 0; row < 3; row++) {
         for (int col = 0; col < 9; col++) {
            this.method_7621(
               new class_1735(
                  playerInventory,
                  col + row * 9 + 9,
                  xOffset + col * 18,
                  invYOffset + row * 18
               )
            );
         }
      }

      for (int i = 0; i < 9; i++) {
         // The hotbar sits 58 px below the main rows: three 18 px rows end at 194, leaving a 4 px
         // gap to 198.
         this.method_7621(new class_1735(playerInventory, i, xOffset + i * 18, invYOffset + 58));
      }

      // Only a class_3222 owner registers and gets an immediate fill; otherwise the grid stays
      // empty.
      if (playerInventory.field_7546 instanceof class_3222 serverPlayer) {
         OPEN_MENUS.add(this);
         this.viewer = serverPlayer;
         this.refreshFromState(ServerCompat.getServer(serverPlayer));
      } else {
         this.viewer = null;
      }
   }

   public boolean method_7597(class_1657 player) {
      return true;
   }

   /**
    * Unregisters only for class_3222, matching the one case in which the constructor registered
    * the menu.
    */
   public void method_7595(class_1657 player) {
      super.method_7595(player);
      if (player instanceof class_3222) {
         OPEN_MENUS.remove(this);
      }
   }

   /**
    * Grid clicks by a class_3222 never reach super, so they only navigate or start a purchase;
    * clicks outside 0-53 or by other players use the default handling.
    */
   public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
      if (slotIndex < 0 || slotIndex >= TOTAL_SLOTS || !(player instanceof class_3222 serverPlayer)) {
         super.method_7593(slotIndex, button, actionType, player);
      } else {
         if (slotIndex >= NAV_ROW_START) {
            this.handleNavClick(slotIndex, serverPlayer);
         } else {
            // A -1 entry, an empty slot, is ignored.
            int listingId = this.slotToListingId[slotIndex];
            if (listingId != -1) {
               this.sendBuyConfirmation(serverPlayer, listingId);
            }
         }
      }
   }

   /**
    * Only navSlot 0 (slot 45) and 8 (slot 53) act, and each is bounded so the page stays in range;
    * the other navigation slots do nothing.
    */
   private void handleNavClick(int slotIndex, class_3222 player) {
      int navSlot = slotIndex - NAV_ROW_START;
      if (navSlot == 0 && this.currentPage > 0) {
         this.currentPage--;
         this.refreshFromState(ServerCompat.getServer(player));
      } else if (navSlot == 8 && this.currentPage < this.totalPages - 1) {
         this.currentPage++;
         this.refreshFromState(ServerCompat.getServer(player));
      }
   }

   /**
    * The listing is looked up again because it may have been bought after the grid was drawn. A
    * missing listing gets a sold message; the seller's own listing goes straight to
    * handleBuyConfirm with true, with no dialog; anyone else gets an OpenBuyConfirmPacket. With no
    * server nothing happens.
    */
   private void sendBuyConfirmation(class_3222 buyer, int listingId) {
      MinecraftServer server = ServerCompat.getServer(buyer);
      if (server != null) {
         MarketState market = MarketState.get(server);
         Optional<Listing> listingOpt = market.getListing(listingId);
         if (listingOpt.isEmpty()) {
            buyer.method_64398(class_2561.method_43471("message.jalralin.listing_already_sold"));
         } else {
            Listing listing = listingOpt.get();
            if (listing.seller.equals(buyer.method_5667())) {
               JalraLinMod.handleBuyConfirm(buyer, true, listingId);
            } else {
               String sellerName = resolveSellerName(server, listing.seller);
               String itemName = listing.stack.method_7964().getString();
               int count = listing.stack.method_7947();
               JalraLinMod.sendToPlayer(buyer, new OpenBuyConfirmPacket(listingId, itemName, count, listing.price, sellerName));
            }
         }
      }
   }

   /**
    * Returns a copy of the moved stack, or the empty stack if method_7616 reports no move.
    */
   public class_1799 method_7601(class_1657 player, int slotIndex) {
      class_1799 moved = class_1799.field_8037;
      class_1735 slot = method_7611(slotIndex);
      if (slot != null && slot.method_7681()) {
         class_1799 stack = slot.method_7677();
         moved = stack.method_7972();
         int invStart = TOTAL_SLOTS;
         int invEnd = TOTAL_SLOTS + 36;
         // Grid stacks go to player slots 54-89 with true as the last flag; player stacks go to
         // grid range 0-54 with false.
         if (slotIndex < TOTAL_SLOTS) {
            if (!this.method_7616(stack, invStart, invEnd, true)) {
               return class_1799.field_8037;
            }
         } else if (!this.method_7616(stack, 0, TOTAL_SLOTS, false)) {
            return class_1799.field_8037;
         }

         // An emptied source slot is set to the empty stack; otherwise method_7668 is called on
         // it.
         if (stack.method_7960()) {
            slot.method_7673(class_1799.field_8037);
         } else {
            slot.method_7668();
         }
      }

      return moved;
   }

   private void refreshFromState(MinecraftServer server) {
      // Every slot and mapping is cleared first, so slots past the page's last listing and unused
      // navigation slots end up empty.
      Arrays.fill(this.slotToListingId, -1);

      for (int i = 0; i < TOTAL_SLOTS; i++) {
         this.marketInventory.method_5447(i, class_1799.field_8037);
      }

      List<Listing> allListings = MarketState.get(server).getAllListingsSorted();
      // Ceiling division with a floor of one page: 91 listings gives (91 + 44) / 45 = 3 pages, and
      // 0 listings gives 1.
      this.totalPages = Math.max(1, (allListings.size() + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE);
      // Pulls the page back when listings shrank, e.g. page index 2 with only 45 listings left
      // becomes page 0.
      if (this.currentPage >= this.totalPages) {
         this.currentPage = this.totalPages - 1;
      }

      if (this.currentPage < 0) {
         this.currentPage = 0;
      }

      // These totals cover all listings, not just the current page, so averages and stats do not
      // change from page to page.
      Map<class_1792, Long> totalPriceByItem = new HashMap<>();
      Map<class_1792, Integer> totalCountByItem = new HashMap<>();
      Map<class_1792, Integer> listingsByItem = new HashMap<>();

      for (Listing listing : allListings) {
         class_1792 item = listing.stack.method_7909();
         totalPriceByItem.put(item, totalPriceByItem.getOrDefault(item, 0L) + listing.price);
         totalCountByItem.put(item, totalCountByItem.getOrDefault(item, 0) + listing.stack.method_7947());
         listingsByItem.put(item, listingsByItem.getOrDefault(item, 0) + 1);
      }

      // Page index 1 takes listings 45 to 89 into grid slots 0 to 44; the last page may fill
      // fewer.
      int startIndex = this.currentPage * ITEMS_PER_PAGE;
      int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, allListings.size());
      int slot = 0;

      for (int i = startIndex; i < endIndex; i++) {
         Listing listing = allListings.get(i);
         String sellerName = resolveSellerName(server, listing.seller);
         class_1792 item = listing.stack.method_7909();
         int listingCount = listingsByItem.getOrDefault(item, 0);
         int totalCount = totalCountByItem.getOrDefault(item, 0);
         // A per-unit average using integer division: listings of 10 items at 100 and 5 items at
         // 80 give 180 / 15 = 12. It is shown only when the item has more than one listing.
         long avgPrice = totalCount > 0 ? totalPriceByItem.getOrDefault(item, 0L) / totalCount : 0L;
         class_1799 display = createDisplayStack(listing, sellerName, listingCount > 1, avgPrice);
         this.marketInventory.method_5447(slot, display);
         this.slotToListingId[slot] = listing.id;
         slot++;
      }

      // Drawn after the listings, into row slots that listings never use.
      this.setupNavRow(allListings.size());
      this.method_7623();
      if (this.viewer != null) {
         // Turnover is the sum of every listing price.
         long totalTurnover = 0L;

         for (Long l : totalPriceByItem.values()) {
            totalTurnover += l;
         }

         // Adds up each item's per-unit average, e.g. 12 for one item and 5 for another give 17.
         long avgTurnover = 0L;

         for (Entry<class_1792, Long> entry : totalPriceByItem.entrySet()) {
            int totalCount = totalCountByItem.getOrDefault(entry.getKey(), 0);
            if (totalCount > 0) {
               avgTurnover += entry.getValue() / totalCount;
            }
         }

         // These packets go out on every refresh, page changes included.
         long capitalization = MarketState.get(server).getTotalSales();
         JalraLinMod.sendToPlayer(this.viewer, new MarketStatsPacket(totalTurnover, avgTurnover, capitalization));
         JalraLinMod.sendToPlayer(this.viewer, MarketBankConfig.ensureLoaded(server).buildRatesPacket(server));
      }
   }

   private void setupNavRow(int totalListings) {
      // The back arrow appears only after the first page and the forward arrow only before the
      // last.
      if (this.currentPage > 0) {
         class_1799 prevArrow = new class_1799(class_1802.field_8107);
         prevArrow.method_57379(
            class_9334.field_49632, new class_9290(List.of(class_2561.method_43471("screen.jalralin.market.prev_page")))
         );
         prevArrow.method_57379(class_9334.field_49631, class_2561.method_43471("screen.jalralin.market.prev_button"));
         this.marketInventory.method_5447(NAV_ROW_START, prevArrow);
      }

      // The stack size mirrors the current page number
      class_1799 pageInfo = new class_1799(class_1802.field_8407, Math.max(1, this.currentPage + 1));
      // Names the 1-based page, the page count and the total listing count.
      pageInfo.method_57379(
         class_9334.field_49631,
         class_2561.method_43469(
            "screen.jalralin.market.page_info", this.currentPage + 1, this.totalPages, totalListings
         )
      );

      // Slot 49 is the middle of the navigation row, 45 + 4.
      this.marketInventory.method_5447(49, pageInfo);
      if (this.currentPage < this.totalPages - 1) {
         class_1799 nextArrow = new class_1799(class_1802.field_8107);
         nextArrow.method_57379(class_9334.field_49632, new class_9290(List.of(class_2561.method_43471("screen.jalralin.market.next_page"))));
         nextArrow.method_57379(class_9334.field_49631, class_2561.method_43471("screen.jalralin.market.next_button"));
         this.marketInventory.method_5447(53, nextArrow);
      }
   }

   /**
    * Uses an online player's name, and the UUID text for a seller who is not online.
    */
   private static String resolveSellerName(MinecraftServer server, UUID seller) {
      class_3222 online = server.method_3760().method_14602(seller);
      return online != null ? online.method_5477().getString() : seller.toString();
   }

   /**
    * Lore lines, in order: price, then the average when showAverage is true, then seller.
    */
   private static class_1799 createDisplayStack(Listing listing, String sellerName, boolean showAverage, long avgPrice) {
      class_1799 display = listing.stack.method_7972();
      List<class_2561> lore = new ArrayList<>();
      lore.add(class_2561.method_43469("screen.jalralin.market.lore.price", listing.price));
      if (showAverage) {
         lore.add(class_2561.method_43469("screen.jalralin.market.lore.avg_price", avgPrice));
      }

      lore.add(class_2561.method_43469("screen.jalralin.market.lore.seller", sellerName));
      display.method_57379(class_9334.field_49632, new class_9290(lore));
      return display;
   }

   /**
    * The set is copied under its lock so refreshing runs outside it. Each menu keeps its own page,
    * clamped if listings shrank.
    */
   public static void refreshAll(MinecraftServer server) {
      MarketMenu[] snapshot;
      synchronized (OPEN_MENUS) {
         snapshot = OPEN_MENUS.toArray(new MarketMenu[0]);
      }

      for (MarketMenu menu : snapshot) {
         menu.refreshFromState(server);
      }
   }

   /**
    * A grid slot whose two overrides return false for every stack and every player.
    */
   private static class MarketSlot extends class_1735 {
      public MarketSlot(class_1277 inventory, int index, int x, int y) {
         super(inventory, index, x, y);
      }

      public boolean method_7680(class_1799 stack) {
         return false;
      }

      public boolean method_7674(class_1657 player) {
         return false;
      }
   }
}
