/*
 * Client entry point that registers the packet receivers, the MarketScreen factory and a HUD
 * callback. It also keeps client-side copies of server state in static volatile fields.
 * ClientPacketHandler writes these fields through the setters; renderHud draws the balance from
 * them on each HUD pass, and the public getters expose the market stats and rates as text. Packets
 * can only reach a handler after onInitializeClient has registered the receivers.
 */
package com.jalralin.modid.client;

import com.jalralin.modid.JalraLinMod;
import com.jalralin.modid.client.screen.MarketScreen;
import com.jalralin.modid.network.BalanceSyncPacket;
import com.jalralin.modid.network.HudVisibilityPacket;
import com.jalralin.modid.network.MarketRatesPacket;
import com.jalralin.modid.network.MarketStatsPacket;
import com.jalralin.modid.network.OpenBankConfirmPacket;
import com.jalralin.modid.network.OpenBuyConfirmPacket;
import com.jalralin.modid.network.OpenHelpPacket;
import com.jalralin.modid.network.OpenSellConfirmPacket;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3929;
import net.minecraft.class_7923;

public class JalraLinClient implements ClientModInitializer {
    /**
     * Long.MIN_VALUE is the "nothing received yet" sentinel; renderHud skips drawing while balance
     * still equals it.
     */
    private static volatile long balance = Long.MIN_VALUE;
    private static volatile boolean hudHidden = false;

    private static volatile long marketTotal = 0;
    private static volatile long marketAvg = 0;
    private static volatile long marketCap = 0;
    /**
     * A separate flag is needed because all-zero totals are a real received state, so the totals
     * cannot mark "no data yet" on their own.
     */
    private static volatile boolean hasMarketStats = false;
    /**
     * Starts as tax 0 with no entries, and setMarketRates replaces null with the same empty
     * packet. The getters can therefore call entries() and taxPercent() without null checks, and
     * hasMarketRates is false until a packet with entries arrives.
     */
    private static volatile MarketRatesPacket marketRates = new MarketRatesPacket(0, List.of());

    @Override
    public void onInitializeClient() {
        // Binds JalraLinMod.MARKET_MENU to MarketScreen's constructor through
        // class_3929.method_17542.
        class_3929.method_17542(JalraLinMod.MARKET_MENU, MarketScreen::new);

        // Each packet TYPE is bound to its ClientPacketHandler method; a TYPE left out here would
        // have no receiver on this client.
        ClientPlayNetworking.registerGlobalReceiver(BalanceSyncPacket.TYPE, ClientPacketHandler::handleBalanceSync);
        ClientPlayNetworking.registerGlobalReceiver(HudVisibilityPacket.TYPE, ClientPacketHandler::handleHudVisibility);
        ClientPlayNetworking.registerGlobalReceiver(MarketStatsPacket.TYPE, ClientPacketHandler::handleMarketStats);
        ClientPlayNetworking.registerGlobalReceiver(MarketRatesPacket.TYPE, ClientPacketHandler::handleMarketRates);
        ClientPlayNetworking.registerGlobalReceiver(OpenSellConfirmPacket.TYPE, ClientPacketHandler::handleOpenSellConfirm);
        ClientPlayNetworking.registerGlobalReceiver(OpenHelpPacket.TYPE, ClientPacketHandler::handleOpenHelp);
        ClientPlayNetworking.registerGlobalReceiver(OpenBankConfirmPacket.TYPE, ClientPacketHandler::handleOpenBankConfirm);
        ClientPlayNetworking.registerGlobalReceiver(OpenBuyConfirmPacket.TYPE, ClientPacketHandler::handleOpenBuyConfirm);

        // The tick counter argument is dropped; only the graphics object reaches renderHud.
        HudRenderCallback.EVENT.register((graphics, tickCounter) -> renderHud(graphics));
    }

    public static void setBalance(long value) {
        balance = value;
    }

    public static void setHudHidden(boolean value) {
        hudHidden = value;
    }

    public static void setMarketStats(long total, long avg, long cap) {
        marketTotal = total;
        marketAvg = avg;
        marketCap = cap;
        // The flag is written after the three totals.
        hasMarketStats = true;
    }

    public static void setMarketRates(MarketRatesPacket packet) {
        marketRates = packet == null ? new MarketRatesPacket(0, List.of()) : packet;
    }

    public static boolean hasMarketStats() {
        return hasMarketStats;
    }

    public static class_2561 getMarketStatsLine() {
        // The key is filled with total, average and capitalization, in that order.
        return class_2561.method_43469("hud.jalralin.market_stats", marketTotal, marketAvg, marketCap);
    }

    public static boolean hasMarketRates() {
        // Only the entries are checked, so a packet that carries a tax percent but an empty list
        // still counts as having no rates.
        return !marketRates.entries().isEmpty();
    }

    public static class_2561 getMarketRatesTaxLine() {
        return class_2561.method_43469("hud.jalralin.bank.tax", marketRates.taxPercent());
    }

    public static List<class_2561> getMarketRatesLines() {
        // Builds one line per entry, in packet order, with the list sized to the entry count;
        // empty rates give an empty list.
        List<class_2561> lines = new ArrayList<>(marketRates.entries().size());
        for (MarketRatesPacket.Entry entry : marketRates.entries()) {
            lines.add(class_2561.method_43469("hud.jalralin.bank.rate_line",
                    getItemName(entry.itemId()), entry.buyPrice(), entry.sellPrice()));
        }
        return lines;
    }

    public static long getBalance() {
        return balance;
    }

    private static void renderHud(class_332 graphics) {
        class_310 mc = class_310.method_1551();
        // Draws nothing when field_1724 is null, when field_1690.field_1842 is set, or when the
        // server has asked to hide the HUD.
        if (mc.field_1724 == null || mc.field_1690.field_1842 || hudHidden) {
            return;
        }

        if (balance == Long.MIN_VALUE) {
            return;
        }

        class_2561 text = class_2561.method_43469("hud.jalralin.balance", balance);
        class_327 font = mc.field_1772;
        int padding = 4;
        int textWidth = font.method_27525(text);
        // Example: text 60 px wide with field_2000 = 9 gives a 68 by 17 box. If method_4502
        // returns 240, the box top lands at 240 - 17 - 6 = 217, which leaves a 6 px gap at the
        // bottom.
        int boxWidth = textWidth + padding * 2;
        int boxHeight = font.field_2000 + padding * 2;

        int x = 6;
        int y = mc.method_22683().method_4502() - boxHeight - 6;

        // The filled box is drawn first so the shadowed text drawn next sits on top of it.
        graphics.method_25294(x, y, x + boxWidth, y + boxHeight, 0xAA000000);
        graphics.method_51439(font, text, x + padding, y + padding, 0xFFFFFF, true);
    }

    private static class_2561 getItemName(String itemId) {
        // An id that is not found falls back to class_1802.field_8162, and that fallback returns
        // the raw id string. An id that really resolves to field_8162 is also shown as its raw id.
        class_1792 item = class_7923.field_41178.method_17966(class_2960.method_60654(itemId))
                .orElse(class_1802.field_8162);
        return item == class_1802.field_8162
                ? class_2561.method_43470(itemId)
                : item.method_7854().method_7964();
    }
}
