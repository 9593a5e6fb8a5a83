package com.jalralin.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalralin.modid.client.JalraLinClient;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The player market: the menu, buying, listing and the fee, under a market config of its own. */
class MarketTest extends Session {
    @BeforeEach
    @Override
    void start() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/jalralin_market.json"), "{\"hardListingCap\": 46, \"baseFeePercent\": 10,"
                + " \"progressiveFeePercent\": 5, \"feeMin\": 3, \"feeMax\": 40, \"minPrice\": 10, \"maxPrice\": 1000}");
        super.start();
    }

    /** Lists what Alex holds at the price. */
    private String list(String item, int count, long price) throws Exception {
        return run("give Alex minecraft:" + item + " " + count, "Alex /market sell " + price, "press 0");
    }

    /** Listings by id with price, seller and the average of an item listed twice; page row; stats and rates. */
    @Test
    void marketShowsListingsStatsAndRates() throws Exception {
        run("join Alex");
        list("oak_log", 10, 100);
        list("dirt", 1, 20);
        list("oak_log", 5, 80);
        String out = run("Alex /market", "screen");
        assertTrue(out.contains("slot 0: Oak Log x10 | Price: 100 coins | Average price: 12 coins | Seller: Alex\n"
                + "Alex [screen]: slot 1: Dirt x1 | Price: 20 coins | Seller: Alex\n"
                + "Alex [screen]: slot 2: Oak Log x5 | Price: 80 coins | Average price: 12 coins | Seller: Alex\n"
                + "Alex [screen]: slot 49: Page 1 of 1 (3 listings) x1\n"
                + "Alex [screen]: Listed 200, avg 32, sold 0\n"
                + "Alex [screen]: Bank Rates\nAlex [screen]: Tax: 5 percent\nAlex [screen]: Diamond: buy 157, sell 95\n"), out);
        assertFalse(out.contains("slot 45") || out.contains("slot 53"), out);
    }

    /** Sam buys an offline seller's listing: money moves both ways, the stack, history and total sales. */
    @Test
    void buyingMovesMoneyItemsHistoryAndSales() throws Exception {
        run("join Alex", "join Sam", "op Alex", "Alex /market add Sam 500");
        list("oak_log", 16, 100);
        String out = run("leave Alex", "client Sam", "Sam /market", "click Sam 0", "press 0", "inv Sam", "Sam /market balance",
                "Sam /market history");
        assertTrue(out.startsWith("Sam: You bought Oak Log x16 for 100 coins.\nSam [inv]: slot 0: Oak Log x16\n"
                + "Sam: Your balance is 400 coins.\nSam: Your recent transactions:\n") && out.contains("] Bought Oak Log x16 for 100 coins\n"), out);
        // The market Sam still has open on the server is redrawn, and its stats reach the client.
        assertEquals("Listed 0, avg 0, sold 100", JalraLinClient.getMarketStatsLine().getString());
        out = run("join Alex", "Alex /market balance", "Alex /market history");
        assertTrue(out.contains("Your balance is 100 coins.") && out.contains("] Sold Oak Log x16 for 100 coins"), out);
    }

    /** Refusals, the confirmation's List and Cancel, and the new-items notice for a player who was away. */
    @Test
    void sellListsTheHeldStack() throws Exception {
        run("join Alex", "join Sam", "leave Sam");
        String out = run("give Alex minecraft:diamond 1", "Alex /market sell 100", "give Alex minecraft:oak_log 16",
                "Alex /market sell 9", "Alex /market sell 1001", "Alex /market sell 50", "press 1", "inv Alex");
        assertEquals("Alex: The bank buys this item. Use /market sellto instead.\n"
                + "Alex: The price must be between 10 and 1000 coins.\nAlex: The price must be between 10 and 1000 coins.\n"
                + "Alex: The listing was cancelled.\nAlex [inv]: slot 0: Oak Log x16\n", out);
        assertEquals("Alex: Listing #1 created for 50 coins (fee: 0 coins).\nSam: New items were listed on the market while you were away.\n",
                run("Alex /market sell 50", "press 0", "inv Alex", "join Sam"));
    }

    /**
     * computeFee: three free listings, the base percent up to the soft cap, then the progressive
     * percent, raised to the minimum and cut to the maximum; the price bounds are inclusive.
     */
    @Test
    void feeFollowsFreeSlotsSoftCapAndBounds() throws Exception {
        run("join Alex", "op Alex", "Alex /market add Alex 1000");
        for (int i = 0; i < 3; i++) {
            assertTrue(list("dirt", 1, 100).contains("(fee: 0 coins)"));
        }
        assertTrue(list("dirt", 1, 10).contains("Listing #4 created for 10 coins (fee: 3 coins)."));
        assertTrue(list("dirt", 1, 100).contains("(fee: 10 coins)"));
        assertTrue(list("dirt", 1, 100).contains("(fee: 15 coins)"));
        assertTrue(list("dirt", 1, 1000).contains("Listing #7 created for 1000 coins (fee: 40 coins)."));
        String out = run("Alex /market balance", "Alex /market history");
        assertTrue(out.contains("Your balance is 932 coins.") && out.contains("] Paid a listing fee of 40 coins"), out);
    }

    /** MarketMenu pages of 45 behind the hard cap, the arrows, and the page clamp when the last page empties. */
    @Test
    void pagesTurnAndClampWhenListingsShrink() throws Exception {
        run("join Alex", "op Alex", "Alex /market add Alex 5000");
        for (int i = 1; i <= 46; i++) {
            list("dirt", 1, 10 + i);
        }
        assertTrue(run("give Alex minecraft:dirt 1", "Alex /market sell 10").contains("You already have the maximum of 46 listings."));
        String out = run("Alex /market", "screen");
        assertTrue(out.contains("slot 44: Dirt x1 | Price: 55 coins") && out.contains("slot 49: Page 1 of 2 (46 listings) x1")
                && out.contains("slot 53: Next Page x1") && !out.contains("slot 45"), out);
        out = run("click Alex 53", "screen");
        assertTrue(out.contains("slot 0: Dirt x1 | Price: 56 coins") && out.contains("slot 45: Previous Page x1")
                && out.contains("slot 49: Page 2 of 2 (46 listings) x2") && !out.contains("slot 1:") && !out.contains("slot 53"), out);
        assertTrue(run("click Alex 45", "screen").contains("slot 49: Page 1 of 2 (46 listings) x1"));
        out = run("click Alex 53", "click Alex 0", "screen");
        assertTrue(out.contains("slot 0: Dirt x1 | Price: 11 coins") && out.contains("slot 49: Page 1 of 1 (45 listings) x1")
                && !out.contains("slot 45") && !out.contains("slot 53"), out);
    }

    /**
     * handleBuyConfirm: not enough money and no room put the listing back; a click on one's own
     * listing gives it back with no money moved, and other open markets are redrawn.
     */
    @Test
    void failedBuysPutBackAndOwnListingIsWithdrawn() throws Exception {
        run("join Alex", "join Sam", "op Alex");
        list("oak_log", 16, 100);
        list("oak_log", 3000, 200);
        String out = run("client Sam", "Sam /market", "click Sam 0", "press 0", "Alex /market add Sam 1000",
                "Sam /market", "click Sam 1", "press 0", "inv Sam", "Sam /market balance", "Sam /market", "screen");
        assertTrue(out.contains("Sam: You don't have enough coins.\n") && out.contains("Sam: You don't have enough room in your inventory.\n"
                + "Sam: Your balance is 1000 coins.\n") && out.contains("slot 0: Oak Log x16 |") && out.contains("slot 1: Oak Log x3000 |"), out);
        out = run("give Sam minecraft:dirt 2", "Sam /market sell 30", "press 0", "client Alex", "Alex /market", "screen");
        assertTrue(out.contains("slot 2: Dirt x2 | Price: 30 coins | Seller: Sam"), out);
        out = run("Sam /market", "click Sam 2", "screen", "inv Sam", "Sam /market balance");
        assertTrue(out.startsWith("Sam: You withdrew your listing and got the items back.\n") && !out.contains("Dirt x2 |")
                && out.contains("Page 1 of 1 (2 listings)") && out.endsWith("Sam [inv]: slot 0: Dirt x2\nSam: Your balance is 1000 coins.\n"), out);
    }
}
