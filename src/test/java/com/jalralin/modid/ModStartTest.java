package com.jalralin.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The first start in a process, with no config files yet. */
class ModStartTest extends Session {
    /** Server start writes both config files with their defaults; the commands and the join hook answer. */
    @Test
    void startWritesConfigsAndRegistersCommandsAndHooks() throws Exception {
        String market = read("config/jalralin_market.json");
        assertTrue(market.contains("\"freeListingSlots\": 3,") && market.contains("\"softListingCap\": 5,")
                && market.contains("\"hardListingCap\": 20,") && market.contains("\"maxPrice\": 1000000"), market);
        String bank = read("config/jalralin_bank.json");
        assertTrue(bank.contains("\"taxPercent\": 5,") && bank.contains("\"minecraft:coal\": {\n      \"limit\": 128,"), bank);
        assertEquals("Alex [hud]: Balance: 0 coins\nAlex: Your balance is 0 coins.\nAlex: Unknown or incomplete command\n"
                + "Alex: Alex has 0 coins.\n", run("join Alex", "hud", "Alex /market balance", "Alex /checkbalance Alex", "op Alex",
                "Alex /checkbalance Alex"));
    }
}
