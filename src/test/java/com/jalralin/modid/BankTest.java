/*
 * Runs the bank through scripted sessions, where each run(...) step is a join, give, command or
 * screen action, and the tests check the chat and screen output together with the bank config file
 * and the trade log that MarketBankConfig writes. The default resources fix every number: diamond
 * sells for 100 and buys for 150, with limits of 16 and 8 and a 5 percent tax. The Session base
 * class supplies the working folder, the script runner and read(); the bank config is reloaded
 * before each test so stock and tax start from the defaults.
 */
package com.jalralin.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalralin.modid.data.MarketBankConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The bank with its default config: sellto, buyfrom, limits and the operators' bank commands. */
class BankTest extends Session {
    /** The bank config is cached per process, so each test reloads its own folder's defaults. */
    @BeforeEach
    @Override
    void start() throws Exception {
        super.start();
        // reload never touches its server argument, so null is accepted; a missing file is written
        // with the default resources.
        MarketBankConfig.reload(null);
    }

    /**
     * Plain text replacement on the saved JSON; the running config only sees the change after
     * bankreload or another reload. If from is absent, the file is rewritten unchanged.
     */
    private void edit(String from, String to) throws Exception {
        Path file = dir.resolve("config/jalralin_bank.json");
        Files.writeString(file, Files.readString(file).replace(from, to));
    }

    /** Refusal, Cancel and Confirm, each logged; the sale pays the quote, moves stock and is recorded. */
    @Test
    void selltoSellsTheHeldStackToTheBank() throws Exception {
        // The oak log is refused first, then the first diamond prompt is cancelled with button 1
        // and the second is confirmed with button 0.
        String out = run("join Alex", "give Alex minecraft:oak_log 5", "Alex /market sellto 5", "give Alex minecraft:diamond 10",
                "Alex /market sellto 4", "press 1", "Alex /market sellto 4", "press 0", "inv Alex", "Alex /market balance", "Alex /market history");
        // At 5 percent tax a diamond pays 100 × 95 / 100 = 95, so 4 pay 380, and 10 − 4 leaves 6
        // held.
        assertTrue(out.startsWith("Alex: The bank does not accept this item.\nAlex: The trade was cancelled.\n"
                + "Alex: You sold 4 items to the bank for 380 coins.\nAlex [inv]: slot 0: Diamond x6\nAlex: Your balance is 380 coins.\n"), out);
        assertTrue(out.contains("] Sold Diamond x4 to the bank for 380 coins"), out);
        // applyStockChange raises the stock by the sold count, from 0 to 4, and saves the file.
        assertTrue(read("config/jalralin_bank.json").contains("\"sellPrice\": 100,\n      \"buyPrice\": 150,\n      \"stock\": 4"));
        String[] log = read("logs/jalralin-bank.log").split("\n");
        // One line each for the refusal, the cancel and the sale, since refused and cancelled
        // trades are logged as well.
        assertEquals(3, log.length);
        assertTrue(log[0].contains("| action=sellto | item=minecraft:oak_log |") && log[0].endsWith("status=REJECTED | reason=not_accepted"));
        assertTrue(log[1].endsWith("status=CANCELLED | reason=user_cancel"));
        // remaining is the diamond sell limit less today's sales: 16 − 4 = 12.
        assertTrue(log[2].contains("| player=Alex | uuid=" + uuid("Alex") + " | action=sellto | item=minecraft:diamond | name=Diamond"
                + " | requested=4 | held=10 | accepted=4 | price=95 | total=380 | limit=16 | remaining=12 | balance_before=0"
                + " | balance_after=380 | status=ACCEPTED | reason=ok"), log[2]);
    }

    /** Resource suggestions, an unknown resource, and a buy that charges, gives, moves stock and logs. */
    @Test
    void buyfromBuysFromTheBank() throws Exception {
        String out = run("join Alex", "op Alex", "Alex /market add Alex 1000", "suggest Alex /market buyfrom dia",
                "Alex /market buyfrom stone 1", "Alex /market buyfrom diamond 3", "press 0", "inv Alex", "Alex /market balance",
                "Alex /market history");
        // A diamond costs 150 × 105 / 100 = 157, so 3 cost 471 and 1000 − 471 leaves 529. Both the
        // full id and its path match the "dia" prefix.
        assertTrue(out.contains("Alex [suggest]: diamond, minecraft:diamond\nAlex: Unknown resource.\n"
                + "Alex: You bought 3 items from the bank for 471 coins.\nAlex [inv]: slot 0: Diamond x3\n"
                + "Alex: Your balance is 529 coins.\n"), out);
        assertTrue(out.contains("] Bought Diamond x3 from the bank for 471 coins"), out);
        // The bank starts with 0 stock and never checks it, so a buy drives it negative.
        assertTrue(read("config/jalralin_bank.json").contains("\"buyPrice\": 150,\n      \"stock\": -3"));
        // limit here is the buy limit of 8, so buying 3 leaves 5.
        assertTrue(read("logs/jalralin-bank.log").contains("| action=buyfrom | item=minecraft:diamond | name=Diamond | requested=3"
                + " | held=0 | accepted=3 | price=157 | total=471 | limit=8 | remaining=5 | balance_before=1000 | balance_after=529"
                + " | status=ACCEPTED | reason=ok"));
    }

    /** Today's used and total sell and buy limits of each resource. */
    @Test
    void limitsShowTodaysUse() throws Exception {
        String out = run("join Alex", "op Alex", "Alex /market add Alex 100", "give Alex minecraft:diamond 5",
                "Alex /market sellto 5", "press 0", "Alex /market buyfrom coal 2", "press 0", "Alex /market limits");
        // Coal costs 4 × 105 / 100 = 4 each, so two fit easily within the balance of 100.
        assertTrue(out.endsWith("Alex: Today's bank limits (used/limit):\nAlex: Diamond: sold 5/16, bought 0/8\n"
                + "Alex: Emerald: sold 0/32, bought 0/16\nAlex: Gold Ingot: sold 0/64, bought 0/32\n"
                + "Alex: Iron Ingot: sold 0/64, bought 0/32\nAlex: Coal: sold 0/128, bought 2/64\n"), out);
    }

    /** Operators set and save the tax, reset today's limits and re-read the config file. */
    @Test
    void operatorsChangeTaxClearLimitsAndReload() throws Exception {
        // The change command is hidden from non-operators, so Sam gets the generic parse error.
        assertEquals("Sam: Unknown or incomplete command\nAlex: The bank tax is now 10 percent.\n",
                run("join Alex", "join Sam", "Sam /market change 10", "op Alex", "Alex /market change 10"));
        assertTrue(read("config/jalralin_bank.json").contains("\"taxPercent\": 10,"));
        String out = run("give Alex minecraft:diamond 5", "Alex /market sellto 5", "screen", "press 0", "Alex /market clearlimits",
                "Alex /market limits");
        // At 10 percent a diamond pays 100 × 90 / 100 = 90, so 5 pay 450; clearlimits then sets
        // sold back to 0.
        assertTrue(out.contains("Price each: 90 coins (tax 10 percent)") && out.contains("You sold 5 items to the bank for 450 coins.")
                && out.contains("Today's bank limits were reset.") && out.contains("Diamond: sold 0/16,"), out);
        // Only the diamond entry has a plain "limit" of 16, because the buyLimit keys differ in
        // case and quoting.
        edit("\"limit\": 16", "\"limit\": 20");
        out = run("Alex /market bankreload", "Alex /market limits");
        assertTrue(out.contains("The bank config was reloaded.") && out.contains("Diamond: sold 0/20,"), out);
    }

    /** sellto clamps to the held count and today's remaining limit, at the prompt and again at Confirm. */
    @Test
    void selltoClampsToHeldAndRemaining() throws Exception {
        String out = run("join Alex", "give Alex minecraft:diamond 5", "Alex /market sellto 64", "screen",
                "give Alex minecraft:diamond 2", "press 0");
        assertTrue(out.contains("Requested: 64\nAlex [screen]: Accepted: 5\n")
                && out.endsWith("Alex: You sold only 2 of the 64 items you asked for to the bank.\n"), out);
        out = run("give Alex minecraft:diamond 20", "Alex /market sellto 64", "screen", "press 0", "inv Alex",
                "Alex /market sellto 1", "Alex /market balance");
        // Selling 2 and then 14 reaches the limit of 16, and 16 × 95 = 1520 coins.
        assertTrue(out.contains("Accepted: 14\n") && out.endsWith("Alex: You sold only 14 of the 64 items you asked for to the bank.\n"
                + "Alex [inv]: slot 0: Diamond x6\nAlex: You have reached today's sell limit for this item.\n"
                + "Alex: Your balance is 1520 coins.\n"), out);
    }

    /** handleBankBuy trims at Confirm to what the balance pays for and to a limit lowered since the prompt. */
    @Test
    void bankBuyTrimsToBalanceAndLimit() throws Exception {
        // With 1000 coins, 6 × 157 = 942 is affordable but 7 × 157 = 1099 is not, which leaves 58.
        String out = run("join Alex", "op Alex", "Alex /market add Alex 1000", "Alex /market buyfrom diamond 8", "screen",
                "press 0", "Alex /market balance");
        assertTrue(out.contains("Accepted: 8\n") && out.endsWith("Alex: You bought only 6 of the 8 items you asked for from the bank.\n"
                + "Alex: Your balance is 58 coins.\n"), out);
        run("Alex /market add Alex 1000", "Alex /market buyfrom diamond 2");
        // Six diamonds were bought today, so a limit of 7 leaves room for one of the two
        // requested.
        edit("\"buyLimit\": 8", "\"buyLimit\": 7");
        // The Confirm button answers the prompt opened before the reload, and the trim uses the
        // new limit.
        out = run("Alex /market bankreload", "press 0", "inv Alex");
        assertTrue(out.endsWith("Alex: You bought only 1 of the 2 items you asked for from the bank.\nAlex [inv]: slot 0: Diamond x7\n"), out);
    }

    /** handleBankBuy trims at Confirm to the room left in the inventory. */
    @Test
    void bankBuyTrimsToRoom() throws Exception {
        // 2240 oak logs make 35 full stacks of 64, so Alex's purchase fills slots 1 to 35 and
        // leaves only slot 0 for diamonds.
        run("join Sam", "join Alex", "op Sam", "Sam /market add Alex 1000", "give Sam minecraft:oak_log 2240",
                "Sam /market sell 1", "press 0", "client Alex", "give Alex minecraft:dirt 1", "Alex /market", "click Alex 0", "press 0");
        // The extra diamonds arrive after the prompt, so the room is cut only when Confirm is
        // pressed.
        String out = run("give Alex minecraft:diamond 1", "Alex /market buyfrom diamond 5", "screen", "give Alex minecraft:diamond 62",
                "press 0", "inv Alex");
        assertTrue(out.contains("Accepted: 5\n") && out.contains("Alex: You bought only 2 of the 5 items you asked for from the bank.\n"
                + "Alex [inv]: slot 0: Diamond x64\nAlex [inv]: slot 1: Oak Log x64\n") && out.endsWith("slot 35: Oak Log x64\n"), out);
    }
}
