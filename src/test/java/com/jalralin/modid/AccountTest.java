package com.jalralin.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalralin.modid.data.TransactionHistoryState;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Balances, transfers, history, the HUD choice, teams, the operators' money commands and help. */
class AccountTest extends Session {
    /** One's own balance, and another's for operators only. */
    @Test
    void balanceAndCheckbalance() throws Exception {
        String out = run("join Alex", "join Sam", "op Alex", "Alex /market add Sam 42", "Sam /market balance",
                "Alex /checkbalance Sam", "Sam /checkbalance Alex");
        assertTrue(out.endsWith("Sam: Your balance is 42 coins.\nAlex: Sam has 42 coins.\nSam: Unknown or incomplete command\n"), out);
    }

    /** A transfer moves the amount, tells both, logs it and records it on both sides; refusals move nothing. */
    @Test
    void sendTransfersBetweenPlayers() throws Exception {
        String out = run("join Alex", "join Sam", "op Alex", "Alex /market add Alex 300", "Alex /market send Alex 1",
                "Alex /market send Sam 301", "Alex /market send Sam 100", "Alex /market balance", "Sam /market balance",
                "Alex /market history", "Sam /market history");
        assertTrue(out.contains("Alex: You can't send coins to yourself.\nAlex: You don't have enough coins.\n"
                + "Alex: You sent 100 coins to Sam.\nSam: You received 100 coins from Alex.\n"
                + "Alex: Your balance is 200 coins.\nSam: Your balance is 100 coins.\n"), out);
        assertTrue(out.contains("] Transfer with Sam: -100 coins\n") && out.contains("] Transfer with Alex: +100 coins\n"), out);
        String log = read("logs/jalralin-transfers.log");
        assertTrue(log.matches("ts=[-0-9]+ [:0-9]+ \\| from=Alex \\| from_uuid=" + uuid("Alex") + " \\| to=Sam \\| to_uuid="
                + uuid("Sam") + " \\| amount=100\n"), log);
    }

    /** No entries yet, then the ten newest entries, newest first. */
    @Test
    void historyShowsTheTenNewest() throws Exception {
        String out = run("join Alex", "join Sam", "op Alex", "Alex /market history", "Alex /market add Alex 100");
        assertTrue(out.startsWith("Alex: You have no transactions yet.\n"), out);
        for (int i = 1; i <= 11; i++) {
            run("Alex /market send Sam " + i);
        }
        out = run("Alex /market history");
        assertEquals(11, out.split("\n").length, out);
        assertTrue(out.indexOf("Sam: -11 coins") < out.indexOf("Sam: -2 coins") && !out.contains("Sam: -1 coins"), out);
    }

    /** The history keeps the 100 newest entries of each player. */
    @Test
    void historyKeepsTheNewestHundred() {
        TransactionHistoryState history = new TransactionHistoryState();
        UUID alex = uuid("Alex");
        for (int i = 1; i <= 101; i++) {
            history.record(alex, "SEND", "", 0, i, "Sam");
        }
        List<TransactionHistoryState.Transaction> kept = history.getRecent(alex, 200);
        assertEquals(100, kept.size());
        assertEquals(101, kept.get(0).amount);
        assertEquals(2, kept.get(99).amount);
    }

    /** Hide and show the balance HUD; the choice is kept and sent again on join. */
    @Test
    void hideAndShowTheHud() throws Exception {
        assertEquals("Alex: The balance HUD is now hidden.\n", run("join Alex", "join Sam", "Alex /market hide", "hud"));
        assertEquals("Sam [hud]: Balance: 0 coins\n", run("client Sam", "leave Sam", "join Sam", "hud"));
        assertEquals("", run("client Alex", "leave Alex", "join Alex", "hud"));
        assertEquals("Alex: The balance HUD is now shown.\nAlex [hud]: Balance: 0 coins\n", run("Alex /market show", "hud"));
    }

    /** The summed balance of a team's online members; naming a team is for operators. */
    @Test
    void teamSumsOnlineMembers() throws Exception {
        run("join Alex", "join Sam", "join Kim", "op Alex", "Alex /market add Alex 100", "Alex /market add Sam 20",
                "Alex /market add Kim 5", "team red Alex Sam", "team blue Kim");
        String out = run("Alex /market team", "leave Sam", "Alex /market team", "Kim /market team red", "Alex /market team blue",
                "Alex /market team green", "join Bob", "Bob /market team");
        assertEquals("Alex: Team red has 120 coins among its online members.\nAlex: Team red has 100 coins among its online members.\n"
                + "Kim: Only operators can check another team's balance.\nAlex: Team blue has 5 coins among its online members.\n"
                + "Alex: There is no team with that name.\nBob: You are not on a team.\n", out);
    }

    /** Operators add and take coins, and the player is told. */
    @Test
    void operatorsAddAndTake() throws Exception {
        String out = run("join Alex", "join Sam", "Sam /market add Sam 5", "op Alex", "Alex /market add Sam 50",
                "Alex /market take Sam 80", "Sam /market balance");
        assertEquals("Sam: Unknown or incomplete command\nAlex: Added 50 coins to Sam.\nSam: 50 coins were added to your balance.\n"
                + "Alex: Took 80 coins from Sam.\nSam: 80 coins were taken from your balance.\nSam: Your balance is -30 coins.\n", out);
    }

    /** The help text wrapped in its panel, scrolled by the wheel, and Close. */
    @Test
    void helpScreenScrollsAndCloses() throws Exception {
        String out = run("join Alex", "Alex /market help", "screen");
        assertTrue(out.startsWith("Alex [screen]: Market Help\nAlex [screen]: /market - open the market\n")
                && out.endsWith("/market history - show your last 10 transactions\nAlex [screen]: [0] Close\n"), out);
        // Scrolled to the bottom, the last line is wholly in view.
        out = run("scroll -5", "screen");
        assertTrue(!out.contains("/market - open the market") && out.contains("take coins from a player\nAlex [screen]: (op)\n"
                + "Alex [screen]: /checkbalance <player> - show a player's balance (op)\n"), out);
        assertEquals("Alex [screen]: none\n", run("press 0", "screen"));
    }
}
