/*
 * Drives the mod through Session's run, which feeds input lines to the host and returns what
 * players were told, to check join and leave, the tick's bank-day rollover and stale-confirmation
 * cleanup, and saving across a restart. The bank-day check is throttled by a static timestamp and
 * cleanup is a private static method, so the tests reach both by reflection. Statics survive stop
 * and start in the same JVM, so a value set between them steers the next run.
 */
package com.jalralin.modid;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

/** Join and leave, the server tick, and what survives a restart. */
class LifecycleTest extends Session {
    /** A joining player's balance reaches the client with the notice of missed listings; leaving drops confirmations. */
    @Test
    void joinSyncsAndNotifiesLeaveDropsPending() throws Exception {
        // Sam leaves before Alex lists, which marks Sam as away for the notice checked next.
        assertEquals("Alex: Added 250 coins to Sam.\nSam: 250 coins were added to your balance.\n"
                + "Alex: Listing #1 created for 10 coins (fee: 0 coins).\n", run("join Alex", "join Sam", "op Alex",
                "Alex /market add Sam 250", "leave Sam", "give Alex minecraft:oak_log 2", "Alex /market sell 10", "press 0"));
        // Sam's client is attached before joining, so the HUD line shows the 250 coins kept across
        // the leave.
        assertEquals("Sam: New items were listed on the market while you were away.\nSam [hud]: Balance: 250 coins\n",
                run("client Sam", "join Sam", "hud"));
        // The bank confirmation opened by the first sellto is never answered, so the later sale
        // commands meet this notice.
        String waiting = "Alex: You already have a confirmation waiting. Answer it first.\n";
        assertEquals(waiting + waiting, run("give Alex minecraft:diamond 1", "Alex /market sellto 1", "give Alex minecraft:oak_log 1",
                "Alex /market sell 10", "Alex /market sell 10", "Alex /market sellto 1"));
        // Leaving dropped the unanswered confirmation, so after rejoining the answer is an item
        // refusal, not the waiting notice.
        assertEquals("Alex: The bank does not accept this item.\n", run("leave Alex", "join Alex", "Alex /market sell 10",
                "Alex /market sellto 1"));
    }

    /** The tick rolls the bank's day over at most once a minute, and a stored earlier day clears the counts. */
    @Test
    void tickRollsTheBankDayOverOnceAMinute() throws Exception {
        // The sale puts an entry keyed by Alex's UUID into the bank's daily counts, which the
        // final assertion expects gone.
        run("join Alex", "give Alex minecraft:diamond 5", "Alex /market sellto 5", "press 0");
        stop();
        String today = LocalDate.now().toString();
        // ISO_8859_1 maps each byte to one char and back, and both dates have 10 chars, so the NBT
        // string's length prefix stays valid after the swap.
        byte[] earlier = data("jalralin_bank").replace(today, "2000-01-01").getBytes(ISO_8859_1);
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(dir.resolve("world/data/jalralin_bank.dat")))) {
            out.write(earlier);
        }
        // A last check of now makes the tick below skip the rollover, which the old date still
        // being saved proves.
        Field lastCheck = JalraLinMod.class.getDeclaredField("lastBankDayCheckMs");
        lastCheck.setAccessible(true);
        lastCheck.setLong(null, System.currentTimeMillis());
        start();
        run("tick");
        stop();
        assertTrue(data("jalralin_bank").contains("2000-01-01"));
        // Zero makes the check due, so one start and stop with no explicit tick already roll the
        // day over.
        lastCheck.setLong(null, 0L);
        start();
        stop();
        String saved = data("jalralin_bank");
        assertTrue(saved.contains(today) && !saved.contains(uuid("Alex").toString()), saved);
    }

    /** The tick's cleanup drops confirmations older than five minutes, and only those. */
    @Test
    void staleConfirmationsAreDropped() throws Exception {
        run("join Alex", "give Alex minecraft:diamond 1", "Alex /market sellto 1", "give Alex minecraft:oak_log 1", "Alex /market sell 10");
        // Cleanup takes the current time as an argument, so a shifted clock stands in for waiting.
        Method cleanup = JalraLinMod.class.getDeclaredMethod("cleanupStalePending", long.class);
        cleanup.setAccessible(true);
        // 290,000 ms is 4 min 50 s, under the five-minute limit, so both confirmations stay.
        cleanup.invoke(null, System.currentTimeMillis() + 290_000L);
        String waiting = "Alex: You already have a confirmation waiting. Answer it first.\n";
        assertEquals(waiting + waiting, run("Alex /market sell 10", "Alex /market sellto 1"));
        // 310,000 ms is 5 min 10 s, so both are dropped and the commands run normally.
        cleanup.invoke(null, System.currentTimeMillis() + 310_000L);
        assertEquals("Alex: The bank does not accept this item.\n", run("Alex /market sellto 1", "Alex /market sell 10"));
    }

    /**
     * Balances, listings with the next id and total sales, history, HUD choices, the
     * new-items counter and the bank's daily counters are saved and loaded back on the next start.
     */
    @Test
    void savedDataSurvivesRestart() throws Exception {
        // Alex buys the 5-coin dirt, so Sam's balance is 5 + 285 = 290 and Alex's is 1000 − 5 =
        // 995.
        run("join Sam", "join Alex", "join Kim", "leave Kim", "op Sam", "Sam /market add Alex 1000", "give Sam minecraft:oak_log 16",
                "Sam /market sell 100", "press 0", "give Sam minecraft:dirt 1", "Sam /market sell 5", "press 0", "Sam /market hide",
                "give Sam minecraft:diamond 3", "Sam /market sellto 3", "press 0", "client Alex", "Alex /market", "click Alex 1", "press 0");
        restart();
        assertEquals("Kim: New items were listed on the market while you were away.\nKim [hud]: Balance: 0 coins\n", run("join Kim", "hud"));
        // No output: Sam's hidden HUD choice was saved, and Sam was not away when the listings
        // were made.
        assertEquals("", run("join Sam", "client Sam", "leave Sam", "join Sam", "hud"));
        String out = run("Sam /market balance", "Sam /market history", "Sam /market limits", "Sam /market", "screen",
                "give Sam minecraft:dirt 1", "Sam /market sell 5", "press 0", "join Alex", "Alex /market balance");
        assertTrue(out.startsWith("Sam: Your balance is 290 coins.\nSam: Your recent transactions:\n"), out);
        // The average is 100 / 16 = 6 for the oak logs, and #3 shows the next id was kept after #1
        // and #2.
        assertTrue(out.contains("] Sold Dirt x1 for 5 coins\n") && out.contains("] Sold Diamond x3 to the bank for 285 coins\n")
                && out.contains("Diamond: sold 3/16,") && out.contains("slot 0: Oak Log x16 | Price: 100 coins | Seller: Sam\n")
                && out.contains("Listed 100, avg 6, sold 5\n") && out.contains("Listing #3 created")
                && out.endsWith("Alex: Your balance is 995 coins.\n"), out);
    }
}
