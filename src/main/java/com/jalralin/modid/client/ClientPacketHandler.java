/*
 * Moves data from received server packets into client state or onto the screen. Each static
 * handler takes a packet record and its networking context, and wraps the work in
 * context.client().execute rather than running it inline. The first four handlers write values
 * into JalraLinClient's static fields, which renderHud and the getters read later. The last four
 * build a confirmation or help screen from the packet fields and pass it to method_1507 on the
 * class_310.method_1551() instance. JalraLinClient.onInitializeClient registers each handler as
 * the receiver for its packet TYPE.
 */
package com.jalralin.modid.client;

import com.jalralin.modid.client.screen.BankConfirmScreen;
import com.jalralin.modid.client.screen.BuyConfirmScreen;
import com.jalralin.modid.client.screen.HelpScreen;
import com.jalralin.modid.client.screen.SellConfirmScreen;
import com.jalralin.modid.network.BalanceSyncPacket;
import com.jalralin.modid.network.HudVisibilityPacket;
import com.jalralin.modid.network.MarketRatesPacket;
import com.jalralin.modid.network.MarketStatsPacket;
import com.jalralin.modid.network.OpenBankConfirmPacket;
import com.jalralin.modid.network.OpenBuyConfirmPacket;
import com.jalralin.modid.network.OpenHelpPacket;
import com.jalralin.modid.network.OpenSellConfirmPacket;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

public final class ClientPacketHandler {
    /**
     * The private constructor keeps the class from being created anywhere else; only its static
     * handlers are used.
     */
    private ClientPacketHandler() {
    }

    /**
     * Until the first balance arrives, the HUD draws nothing (see the sentinel in
     * JalraLinClient).
     */
    public static void handleBalanceSync(BalanceSyncPacket message, ClientPlayNetworking.Context context) {
        // The value is stored as sent. A balance equal to Long.MIN_VALUE would hide the HUD box
        // again, because renderHud reads it as "not received yet".
        context.client().execute(() -> JalraLinClient.setBalance(message.balance()));
    }

    public static void handleHudVisibility(HudVisibilityPacket message, ClientPlayNetworking.Context context) {
        // While hidden is true, renderHud returns before drawing anything. The flag stays until
        // another packet changes it.
        context.client().execute(() -> JalraLinClient.setHudHidden(message.hidden()));
    }

    public static void handleMarketStats(MarketStatsPacket message, ClientPlayNetworking.Context context) {
        // The three totals are stored together. hasMarketStats becomes true on the first packet,
        // and nothing in this class sets it back to false.
        context.client().execute(() ->
                JalraLinClient.setMarketStats(message.totalTurnover(), message.avgTurnover(), message.capitalization()));
    }

    public static void handleMarketRates(MarketRatesPacket message, ClientPlayNetworking.Context context) {
        // The whole packet is kept as the rates snapshot. setMarketRates swaps a null packet for
        // an empty one.
        context.client().execute(() -> JalraLinClient.setMarketRates(message));
    }

    public static void handleOpenSellConfirm(OpenSellConfirmPacket message, ClientPlayNetworking.Context context) {
        // The sell screen gets the item name, count, price and fee straight from the packet, with
        // no client-side calculation.
        context.client().execute(() -> class_310.method_1551().method_1507(
                new SellConfirmScreen(message.itemName(), message.count(), message.price(), message.fee())));
    }

    public static void handleOpenHelp(OpenHelpPacket message, ClientPlayNetworking.Context context) {
        // The packet text is not shown as it stands: HelpScreen passes it to method_43471 as a
        // translation key.
        context.client().execute(() -> class_310.method_1551().method_1507(new HelpScreen(message.text())));
    }

    public static void handleOpenBankConfirm(OpenBankConfirmPacket message, ClientPlayNetworking.Context context) {
        // The action string picks the header: exactly "buyfrom" gives the bank-buy title, and any
        // other value gives the bank-sell title.
        context.client().execute(() -> class_310.method_1551().method_1507(
                new BankConfirmScreen(message.action(), message.itemName(), message.requested(), message.accepted(),
                        message.price(), message.total(), message.taxPercent())));
    }

    public static void handleOpenBuyConfirm(OpenBuyConfirmPacket message, ClientPlayNetworking.Context context) {
        // listingId goes into the screen so that both of its buttons can send it back in
        // BuyConfirmResponsePacket.
        context.client().execute(() -> class_310.method_1551().method_1507(
                new BuyConfirmScreen(message.listingId(), message.itemName(), message.count(), message.price(),
                        message.sellerName())));
    }
}
