package com.jalralin.modid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalralin.modid.network.MarketRatesPacket;
import com.jalralin.modid.network.OpenBankConfirmPacket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/** The client side: the HUD, the market screen, the confirmation screens and the payloads' codecs. */
class ClientTest extends Session {
    /** The HUD shows the balance that arrived and follows it, F1 hides it; the market screen is registered. */
    @Test
    void hudShowsBalanceAndMarketScreenOpens() throws Exception {
        assertEquals("Alex [hud]: Balance: 0 coins\n", run("join Alex", "hud"));
        assertTrue(run("op Alex", "Alex /market add Alex 70", "hud").endsWith("\nAlex [hud]: Balance: 70 coins\n"));
        // F1: the options' hide-HUD flag.
        class_310.method_1551().field_1690.field_1842 = true;
        String hidden = run("hud");
        class_310.method_1551().field_1690.field_1842 = false;
        assertEquals("", hidden);
        assertTrue(run("Alex /market", "screen").startsWith("Alex [screen]: Market\nAlex [screen]: slot 49: Page 1 of 1 (0 listings)"));
    }

    /** The sell, bank and buy confirmations show what the server sent; each button sends its one answer and closes. */
    @Test
    void confirmationScreensShowAndAnswer() throws Exception {
        run("join Alex", "join Sam", "op Alex", "Alex /market add Sam 100", "Alex /market add Alex 100", "give Alex minecraft:oak_log 4");
        String out = run("Alex /market sell 30", "screen", "press 0", "screen");
        assertTrue(out.contains("Sell Item\n") && out.contains("Item: Oak Log x4\nAlex [screen]: Price: 30 coins\n"
                + "Alex [screen]: Listing fee: 0 coins\n") && out.endsWith("Alex: Listing #1 created for 30 coins (fee: 0 coins).\n"
                + "Alex [screen]: none\n"), out);
        out = run("Alex /market buyfrom coal 5", "screen", "press 1", "screen");
        assertTrue(out.contains("Buy from the Bank\n") && out.contains("Resource: Coal\nAlex [screen]: Requested: 5\nAlex [screen]: Accepted: 5\n"
                + "Alex [screen]: Price each: 4 coins (tax 5 percent)\nAlex [screen]: Total: 20 coins\n")
                && out.endsWith("Alex: The trade was cancelled.\nAlex [screen]: none\n"), out);
        out = run("client Sam", "Sam /market", "click Sam 0", "screen", "press 1", "screen", "Sam /market balance");
        assertTrue(out.contains("Buy Item\n") && out.contains("Item: Oak Log x4\nSam [screen]: Seller: Alex\nSam [screen]: Price: 30 coins\n")
                && out.endsWith("Sam [screen]: none\nSam: Your balance is 100 coins.\n"), out);
        assertEquals("Sam: You bought Oak Log x4 for 30 coins.\nAlex: Your Oak Log x4 sold for 30 coins.\nSam [screen]: none\n", run("Sam /market", "click Sam 0", "press 0", "screen"));
    }

    /** MarketRatesPacket and OpenBankConfirmPacket read back what they wrote, field by field and nothing more. */
    @Test
    void ratesAndBankConfirmRoundTrip() {
        ByteBuf buf = Unpooled.buffer();
        MarketRatesPacket rates = new MarketRatesPacket(7, List.of(new MarketRatesPacket.Entry("minecraft:diamond", 157, 95),
                new MarketRatesPacket.Entry("minecraft:coal", 4, 1)));
        OpenBankConfirmPacket confirm = new OpenBankConfirmPacket("buyfrom", "Diamond", 64, 8, 157, 1256, 5);
        MarketRatesPacket.STREAM_CODEC.encode(buf, rates);
        OpenBankConfirmPacket.STREAM_CODEC.encode(buf, confirm);
        assertEquals(rates, MarketRatesPacket.STREAM_CODEC.decode(buf));
        assertEquals(confirm, OpenBankConfirmPacket.STREAM_CODEC.decode(buf));
        assertEquals(0, buf.readableBytes());
    }
}
