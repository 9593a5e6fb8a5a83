/*
 * Runs a server-side player economy: a /market command tree for balances, transfers, player
 * listings and trades with a configured bank, plus a /checkbalance command. Actions that move
 * items or money in bulk are done in two steps: the command validates the request, stores a
 * pending record keyed by the player's UUID in PENDING_SALES or PENDING_BANK, and sends an
 * Open*Confirm packet. handleSellConfirm and handleBankConfirm then remove that record and
 * re-check the held item, daily limits and balance before any items or money change hands.
 * handleBuyConfirm completes a listing purchase the same way. Pending records are dropped after
 * about five minutes by a once-a-minute sweep in onServerTick, and on logout. Balances and HUD
 * visibility are pushed to clients after each change and on login.
 */
package com.jalralin.modid;

import com.jalralin.modid.data.EconomyState;
import com.jalralin.modid.data.HudPreferenceState;
import com.jalralin.modid.data.MarketBankConfig;
import com.jalralin.modid.data.MarketBankState;
import com.jalralin.modid.data.MarketConfig;
import com.jalralin.modid.data.MarketNotifyState;
import com.jalralin.modid.data.MarketState;
import com.jalralin.modid.data.TransactionHistoryState;
import com.jalralin.modid.network.BalanceSyncPacket;
import com.jalralin.modid.network.BankConfirmResponsePacket;
import com.jalralin.modid.network.BuyConfirmResponsePacket;
import com.jalralin.modid.network.HudVisibilityPacket;
import com.jalralin.modid.network.MarketRatesPacket;
import com.jalralin.modid.network.MarketStatsPacket;
import com.jalralin.modid.network.OpenBankConfirmPacket;
import com.jalralin.modid.network.OpenBuyConfirmPacket;
import com.jalralin.modid.network.OpenHelpPacket;
import com.jalralin.modid.network.OpenSellConfirmPacket;
import com.jalralin.modid.network.SellConfirmResponsePacket;
import com.jalralin.modid.screen.MarketMenu;
import com.jalralin.modid.util.ServerCompat;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Fabric entry point whose state is all static, so every player shares one set of pending maps and
 * one bank-check timer for the life of the JVM.
 */
public class JalraLinMod implements ModInitializer {
    /**
     * Also the namespace of the menu id, so the menu is registered as "jalralin:market".
     */
    public static final String MOD_ID = "jalralin";
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Registered in the static initializer, when the class first loads; the factory builds a
     * MarketMenu from a window id and an inventory, the same constructor openMarketScreen uses.
     */
    public static final class_3917<MarketMenu> MARKET_MENU = class_2378.method_10230(
            class_7923.field_41187,
            class_2960.method_60655(MOD_ID, "market"),
            new class_3917<>((windowId, inv) -> new MarketMenu(windowId, inv), null)
    );

    /**
     * At most one pending player-market listing per UUID; /market sell refuses a second one, and
     * the entry is removed by handleSellConfirm (confirmed or not), by onPlayerLogout, or by
     * cleanupStalePending.
     */
    private static final Map<UUID, PendingSale> PENDING_SALES = new ConcurrentHashMap<>();

    /**
     * One pending bank trade per UUID, shared by sellto and buyfrom, so a player with a pending
     * buy cannot start a sell and vice versa until it is answered or expires.
     */
    private static final Map<UUID, PendingBankTrade> PENDING_BANK = new ConcurrentHashMap<>();

    /**
     * Wall-clock throttle for onServerTick: 60,000 ms means the daily-state check, config reload
     * check and pending sweep run about once a minute, not once per tick.
     */
    private static final long BANK_DAY_CHECK_MS = 60_000L;

    /**
     * 5 × 60 × 1000 = 300,000 ms, so a confirmation left unanswered for five minutes becomes
     * eligible for removal.
     */
    private static final long PENDING_TIMEOUT_MS = 5 * 60 * 1000L;
    /**
     * Starting at 0 makes now - 0 far larger than 60,000 on the first tick, so the first check
     * runs immediately after startup.
     */
    private static long lastBankDayCheckMs = 0L;
    /**
     * Produces the ts= field of the transfer log as year-month-day and 24-hour time to the second,
     * in the JVM's default zone rather than UTC.
     */
    private static final DateTimeFormatter TRANSFER_LOG_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    /**
     * Only this key is sent to the client in OpenHelpPacket; the help text itself is never built
     * on the server.
     */
    private static final String HELP_TEXT_KEY = "screen.jalralin.help.text";

    @Override
    public void onInitialize() {
        // Payload types are registered before the receivers, which refer to the same TYPE
        // constants.
        registerPayloadTypes();
        registerPayloadReceivers();
        // All subcommands hang off one "market" literal; a bare /market opens the market menu.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("market")
                    .executes(context -> {
                        class_3222 player = context.getSource().method_9207();
                        openMarketScreen(player);
                        return 1;
                    })
                    .then(class_2170.method_9247("help")
                            .executes(context -> {
                                class_3222 player = context.getSource().method_9207();
                                // Sends the key rather than text, so the client turns it into the
                                // help screen's content.
                                sendToPlayer(player, new OpenHelpPacket(HELP_TEXT_KEY));
                                return 1;
                            })
                    )
                    .then(class_2170.method_9247("bankreload")
                            .requires(source -> source.method_9259(2))
                            .executes(context -> {
                                // Rereads the bank config from disk immediately, rather than
                                // waiting for the next ensureLoaded call from the tick hook.
                                MarketBankConfig.reload(context.getSource().method_9211());
                                context.getSource().method_9226(() -> tr("command.jalralin.bankreload.success"), false);
                                return 1;
                            })
                    )
                    .then(class_2170.method_9247("clearlimits")
                            .requires(source -> source.method_9259(2))
                            .executes(context -> {
                                MarketBankState bankState = MarketBankState.get(context.getSource().method_9211());
                                // Clears the current day's counters that getRemaining and
                                // getRemainingBuy read, so every player's bank allowance starts
                                // over.
                                bankState.resetToday();
                                context.getSource().method_9226(() -> tr("command.jalralin.clearlimits.success"), false);
                                return 1;
                            })
                    )
                    .then(class_2170.method_9247("change")
                            .requires(source -> source.method_9259(2))
                            .then(class_2170.method_9244("percent", IntegerArgumentType.integer(0, 100))
                                    .executes(context -> {
                                        int percent = IntegerArgumentType.getInteger(context, "percent");
                                        MarketBankConfig config = MarketBankConfig.ensureLoaded(context.getSource().method_9211());
                                        // In this file the tax percent is only forwarded to
                                        // OpenBankConfirmPacket; the totals computed here are
                                        // plain count times price.
                                        config.setTaxPercent(context.getSource().method_9211(), percent);
                                        context.getSource().method_9226(() -> tr("command.jalralin.change.success", percent), false);
                                        return 1;
                                    })
                            )
                    )
                    .then(class_2170.method_9247("team")
                            .executes(context -> {
                                class_3222 player = context.getSource().method_9207();
                                class_268 team = player.method_5781();
                                // A player with no team gets an error and the command returns 0,
                                // which Brigadier reports as failure.
                                if (team == null) {
                                    context.getSource().method_9213(tr("command.jalralin.team.no_team"));
                                    return 0;
                                }
                                // Only currently online members contribute to the sum, because
                                // sumTeamBalance resolves names through the online player list.
                                long sum = sumTeamBalance(context.getSource().method_9211(), team.method_1204());
                                context.getSource().method_9226(() -> tr("command.jalralin.team.balance", team.method_1197(), sum), false);
                                return 1;
                            })
                            .then(class_2170.method_9244("name", StringArgumentType.word())
                                    .executes(context -> {
                                        // Permission is checked inside executes rather than with
                                        // requires, so everyone sees this argument but only
                                        // sources passing method_9259(2) get a result; others
                                        // receive the op_only message.
                                        if (!context.getSource().method_9259(2)) {
                                            context.getSource().method_9213(tr("command.jalralin.team.op_only"));
                                            return 0;
                                        }
                                        String name = StringArgumentType.getString(context, "name");
                                        // A null result means no team has this exact name.
                                        class_268 team = context.getSource().method_9211().method_3845().method_1153(name);
                                        if (team == null) {
                                            context.getSource().method_9213(tr("command.jalralin.team.not_found"));
                                            return 0;
                                        }
                                        long sum = sumTeamBalance(context.getSource().method_9211(), team.method_1204());
                                        context.getSource().method_9226(() -> tr("command.jalralin.team.balance", team.method_1197(), sum), false);
                                        return 1;
                                    })
                            )
                    )
                    .then(class_2170.method_9247("sellto")
                            .then(class_2170.method_9244("amount", LongArgumentType.longArg(1))
                                    .executes(context -> {
                                        class_3222 player = context.getSource().method_9207();
                                        class_1799 inHand = player.method_6047();
                                        // Selling to the bank always uses the main-hand stack; an
                                        // empty hand stops here before any config lookup.
                                        if (inHand.method_7960()) {
                                            context.getSource().method_9213(tr("message.jalralin.hold_item"));
                                            return 0;
                                        }
                                        long requestedLong = LongArgumentType.getLong(context, "amount");
                                        // longArg(1) accepts anything up to Long.MAX_VALUE;
                                        // rejecting values above Integer.MAX_VALUE here makes the
                                        // later int casts lossless.
                                        if (requestedLong > Integer.MAX_VALUE) {
                                            context.getSource().method_9213(tr("message.jalralin.amount_too_large"));
                                            return 0;
                                        }
                                        // Refuses to overwrite an unanswered bank confirmation,
                                        // which would otherwise replace the terms the player is
                                        // about to confirm.
                                        if (PENDING_BANK.containsKey(player.method_5667())) {
                                            context.getSource().method_9213(tr("message.jalralin.pending_confirmation"));
                                            return 0;
                                        }
                                        MarketBankConfig config = MarketBankConfig.ensureLoaded(ServerCompat.getServer(player));
                                        // The held item's registry id string is the key into the
                                        // bank config, the daily counters and the trade log.
                                        String itemId = class_7923.field_41178.method_10221(inHand.method_7909()).toString();
                                        MarketBankConfig.BankResource resource = config.get(itemId);
                                        if (resource == null) {
                                            context.getSource().method_9213(tr("message.jalralin.bank.item_not_accepted"));
                                            // Rejected attempts are still logged, with zero
                                            // accepted and zero total, and the same current
                                            // balance passed as both before and after.
                                            MarketBankConfig.logTrade(MarketBankConfig.getGameDir(), player, "sellto", itemId, inHand.method_7964().getString(),
                                                    (int) requestedLong, inHand.method_7947(), 0, 0L, 0L,
                                                    0, 0, EconomyState.get(ServerCompat.getServer(player)).get(player.method_5667()),
                                                    EconomyState.get(ServerCompat.getServer(player)).get(player.method_5667()), "REJECTED", "not_accepted");
                                            return 0;
                                        }
                                        int inHandCount = inHand.method_7947();
                                        int requestedInput = (int) Math.min(requestedLong, Integer.MAX_VALUE);
                                        // The request is capped by what is held: asking for 64
                                        // while holding 10 gives requested = 10.
                                        int requested = Math.min(requestedInput, inHandCount);
                                        if (requested <= 0) {
                                            context.getSource().method_9213(tr("message.jalralin.invalid_amount"));
                                            return 0;
                                        }
                                        long sellPrice = config.getSellPrice(ServerCompat.getServer(player), itemId);
                                        MarketBankState bankState = MarketBankState.get(ServerCompat.getServer(player));
                                        // ensureToday runs before any remaining-allowance read;
                                        // every bank path in this file keeps that order so counts
                                        // are never read against the previous day.
                                        bankState.ensureToday();
                                        int remaining = bankState.getRemaining(player.method_5667(), itemId, resource.limit());
                                        // Zero remaining allowance means today's sell limit is
                                        // used up, and the attempt is logged as limit_reached.
                                        if (remaining <= 0) {
                                            context.getSource().method_9213(tr("message.jalralin.bank.sell_limit_reached"));
                                            MarketBankConfig.logTrade(MarketBankConfig.getGameDir(), player, "sellto", itemId, inHand.method_7964().getString(),
                                                    requestedInput, inHandCount, 0, sellPrice, 0L,
                                                    resource.limit(), remaining,
                                                    EconomyState.get(ServerCompat.getServer(player)).get(player.method_5667()),
                                                    EconomyState.get(ServerCompat.getServer(player)).get(player.method_5667()),
                                                    "REJECTED", "limit_reached");
                                            return 0;
                                        }
                                        // Worked case: holding 10, asked for 64, 6 left in today's
                                        // allowance gives requested 10, accepted 6, total 6 ×
                                        // sellPrice.
                                        int accepted = Math.min(requested, remaining);
                                        long total = accepted * sellPrice;
                                        // Nothing is taken from the inventory or credited yet;
                                        // handleBankSell does that on confirmation after
                                        // re-checking the hand and the limit.
                                        PENDING_BANK.put(player.method_5667(), PendingBankTrade.sell(inHand.method_7972(), itemId, requestedInput, accepted, sellPrice, total));
                                        // The client is shown both the requested and the accepted
                                        // counts, so a partial fill is visible before confirming.
                                        sendToPlayer(player, new OpenBankConfirmPacket("sellto", inHand.method_7964().getString(),
                                                requestedInput, accepted, sellPrice, total, config.getTaxPercent()));
                                        return 1;
                                    })
                            )
                    )
                    .then(class_2170.method_9247("buyfrom")
                            .then(class_2170.method_9244("resource", StringArgumentType.word())
                                    .suggests((context, builder) -> class_2172.method_9253(MarketBankConfig.BUY_SUGGESTIONS, builder))
                                    .then(class_2170.method_9244("amount", LongArgumentType.longArg(1))
                                            .executes(context -> {
                                                class_3222 player = context.getSource().method_9207();
                                                long amountLong = LongArgumentType.getLong(context, "amount");
                                                if (amountLong > Integer.MAX_VALUE) {
                                                    context.getSource().method_9213(tr("message.jalralin.amount_too_large"));
                                                    return 0;
                                                }
                                                if (PENDING_BANK.containsKey(player.method_5667())) {
                                                    context.getSource().method_9213(tr("message.jalralin.pending_confirmation"));
                                                    return 0;
                                                }
                                                MarketBankConfig config = MarketBankConfig.ensureLoaded(ServerCompat.getServer(player));
                                                String resource = StringArgumentType.getString(context, "resource");
                                                // resolveResourceId maps the typed word to a
                                                // configured id; null means the word matched
                                                // nothing.
                                                String resolved = config.resolveResourceId(resource);
                                                if (resolved == null) {
                                                    context.getSource().method_9213(tr("message.jalralin.bank.unknown_resource"));
                                                    return 0;
                                                }
                                                MarketBankConfig.BankResource res = config.get(resolved);
                                                // A resolved id can still lack a resource entry,
                                                // which is reported separately from an unknown word.
                                                if (res == null) {
                                                    context.getSource().method_9213(tr("message.jalralin.bank.resource_not_sold"));
                                                    return 0;
                                                }
                                                // Safe after the Integer.MAX_VALUE check; longArg(1)
                                                // also keeps it at least 1, so the <= 0 branch below
                                                // is a guard only.
                                                int requested = (int) amountLong;
                                                if (requested <= 0) {
                                                    context.getSource().method_9213(tr("message.jalralin.invalid_amount"));
                                                    return 0;
                                                }
                                                MarketBankState bankState = MarketBankState.get(ServerCompat.getServer(player));
                                                bankState.ensureToday();
                                                int buyLimit = config.getBuyLimit(res);
                                                int remaining = bankState.getRemainingBuy(player.method_5667(), resolved, buyLimit);
                                                if (remaining <= 0) {
                                                    context.getSource().method_9213(tr("message.jalralin.bank.buy_limit_reached"));
                                                    return 0;
                                                }
                                                long price = config.getBuyPrice(ServerCompat.getServer(player), resolved);
                                                long balance = EconomyState.get(ServerCompat.getServer(player)).get(player.method_5667());
                                                // Only the price of one unit is checked here; the
                                                // count is not yet reduced by affordability, and
                                                // handleBankBuy caps it later with balance / price.
                                                if (balance < price) {
                                                    context.getSource().method_9213(tr("message.jalralin.not_enough_money"));
                                                    return 0;
                                                }
                                                // An id that is not in the item registry falls back
                                                // to class_1802.field_8162, which is treated as
                                                // unavailable rather than sold.
                                                class_1792 item = class_7923.field_41178.method_17966(class_2960.method_60654(resolved)).orElse(class_1802.field_8162);
                                                if (item == class_1802.field_8162) {
                                                    context.getSource().method_9213(tr("message.jalralin.resource_unavailable"));
                                                    return 0;
                                                }
                                                // Space is measured with a one-item probe stack;
                                                // getMaxInsertable uses only its type and its max
                                                // stack size, so the count of 1 does not limit the
                                                // result.
                                                int space = getMaxInsertable(player.method_31548(), new class_1799(item, 1));
                                                if (space <= 0) {
                                                    context.getSource().method_9213(tr("message.jalralin.no_inventory_space"));
                                                    return 0;
                                                }
                                                // Worked case: requested 100, 32 left of today's buy
                                                // limit, room for 200 gives accepted 32.
                                                int accepted = Math.min(requested, Math.min(remaining, space));
                                                long total = accepted * price;
                                                // A buy stores no stack (PendingBankTrade.buy uses
                                                // an empty one) and keeps the item's display name
                                                // for messages and logs.
                                                PENDING_BANK.put(player.method_5667(), PendingBankTrade.buy(resolved, item.method_7864(new class_1799(item)).getString(),
                                                        requested, accepted, price, total));
                                                sendToPlayer(player, new OpenBankConfirmPacket("buyfrom", item.method_7864(new class_1799(item)).getString(),
                                                        requested, accepted, price, total, config.getTaxPercent()));
                                                return 1;
                                            })
                                    )
                            )
                    )
                    .then(class_2170.method_9247("hide")
                            .executes(context -> {
                                class_3222 player = context.getSource().method_9207();
                                HudPreferenceState prefs = HudPreferenceState.get(context.getSource().method_9211());
                                // The preference is saved before syncHudVisibility reads it back,
                                // so the packet carries the new value and the HUD changes without
                                // relogging.
                                prefs.setHidden(player.method_5667(), true);
                                syncHudVisibility(player);
                                context.getSource().method_9226(() -> tr("command.jalralin.hud.hidden"), false);
                                return 1;
                            })
                    )
                    .then(class_2170.method_9247("show")
                            .executes(context -> {
                                class_3222 player = context.getSource().method_9207();
                                HudPreferenceState prefs = HudPreferenceState.get(context.getSource().method_9211());
                                prefs.setHidden(player.method_5667(), false);
                                syncHudVisibility(player);
                                context.getSource().method_9226(() -> tr("command.jalralin.hud.shown"), false);
                                return 1;
                            })
                    )
                    .then(class_2170.method_9247("balance")
                            .executes(context -> {
                                class_3222 player = context.getSource().method_9207();
                                // Reads the stored balance directly; it does not depend on the
                                // last value synced to the client.
                                long balance = EconomyState.get(context.getSource().method_9211()).get(player.method_5667());
                                context.getSource().method_9226(() -> tr("command.jalralin.balance.self", balance), false);
                                return 1;
                            })
                    )
                    .then(class_2170.method_9247("send")
                            .then(class_2170.method_9244("player", class_2186.method_9305())
                                    .then(class_2170.method_9244("amount", LongArgumentType.longArg(1))
                                            .executes(context -> {
                                                class_3222 sender = context.getSource().method_9207();
                                                class_3222 target = class_2186.method_9315(context, "player");
                                                // Comparison is by UUID, so a player cannot send to
                                                // themselves even under a different displayed name.
                                                if (sender.method_5667().equals(target.method_5667())) {
                                                    context.getSource().method_9213(tr("command.jalralin.send.self"));
                                                    return 0;
                                                }
                                                long amount = LongArgumentType.getLong(context, "amount");
                                                EconomyState economy = EconomyState.get(context.getSource().method_9211());
                                                // The balance must cover the full amount; longArg(1)
                                                // already rules out zero and negative transfers.
                                                if (economy.get(sender.method_5667()) < amount) {
                                                    context.getSource().method_9213(tr("message.jalralin.not_enough_money"));
                                                    return 0;
                                                }
                                                // Debit then credit through the same add method;
                                                // both happen before any message, file log or
                                                // history entry.
                                                economy.add(sender.method_5667(), -amount);
                                                economy.add(target.method_5667(), amount);
                                                // Both parties get a BalanceSyncPacket so their HUDs
                                                // show the new totals at once.
                                                syncBalance(sender);
                                                syncBalance(target);
                                                String senderName = sender.method_5477().getString();
                                                String targetName = target.method_5477().getString();
                                                context.getSource().method_9226(() -> tr("command.jalralin.send.success", amount, targetName), false);
                                                target.method_64398(tr("message.jalralin.send.received", amount, senderName));
                                                // A failure to write the transfer log only logs a
                                                // warning, so history and balances are already final
                                                // regardless.
                                                logTransfer(sender, target, amount);
                                                TransactionHistoryState history = TransactionHistoryState.get(context.getSource().method_9211());
                                                // Each side gets its own SEND entry with a signed
                                                // amount (negative for the sender) and the other
                                                // party's name as the counterparty.
                                                history.record(sender.method_5667(), "SEND", "", 0, -amount, targetName);
                                                history.record(target.method_5667(), "SEND", "", 0, amount, senderName);
                                                return 1;
                                            })
                                    )
                            )
                    )
                    .then(class_2170.method_9247("sell")
                            .then(class_2170.method_9244("price", LongArgumentType.longArg(1))
                                    .executes(context -> {
                                        class_3222 player = context.getSource().method_9207();
                                        class_1799 inHand = player.method_6047();
                                        if (inHand.method_7960()) {
                                            context.getSource().method_9213(tr("message.jalralin.hold_item"));
                                            return 0;
                                        }
                                        String itemId = class_7923.field_41178.method_10221(inHand.method_7909()).toString();
                                        MarketBankConfig config = MarketBankConfig.ensureLoaded(ServerCompat.getServer(player));
                                        // Items the bank accepts are refused here and the player
                                        // is pointed to sellto, so one item type never goes
                                        // through both paths.
                                        if (config.get(itemId) != null) {
                                            context.getSource().method_9213(tr("command.jalralin.sell.use_sellto"));
                                            return 0;
                                        }
                                        // Checked after the bank test, so a player holding a bank
                                        // item gets the sellto hint even with a sale pending.
                                        if (PENDING_SALES.containsKey(player.method_5667())) {
                                            context.getSource().method_9213(tr("message.jalralin.pending_confirmation"));
                                            return 0;
                                        }
                                        long price = LongArgumentType.getLong(context, "price");
                                        MarketConfig marketConfig = MarketConfig.ensureLoaded();
                                        // Both bounds are inclusive: a price equal to getMinPrice
                                        // or getMaxPrice is allowed.
                                        if (price < marketConfig.getMinPrice() || price > marketConfig.getMaxPrice()) {
                                            context.getSource().method_9213(tr("command.jalralin.sell.price_range", marketConfig.getMinPrice(), marketConfig.getMaxPrice()));
                                            return 0;
                                        }
                                        MarketState market = MarketState.get(ServerCompat.getServer(player));
                                        int activeListings = market.countBySeller(player.method_5667());
                                        // Counts the seller's current listings; reaching the hard
                                        // cap blocks the command before any fee is computed.
                                        if (activeListings >= marketConfig.getHardListingCap()) {
                                            context.getSource().method_9213(tr("command.jalralin.sell.cap_reached", marketConfig.getHardListingCap()));
                                            return 0;
                                        }
                                        // The fee is computed now from the current listing count
                                        // and stored in the pending record; handleSellConfirm
                                        // charges this stored fee, not a recomputed one.
                                        long fee = computeFee(ServerCompat.getServer(player), player.method_5667(), price);
                                        // The whole held stack, count included, is what will be
                                        // listed; createdAt drives the five-minute expiry.
                                        PENDING_SALES.put(player.method_5667(), new PendingSale(inHand.method_7972(), price, fee, System.currentTimeMillis()));
                                        sendToPlayer(player, new OpenSellConfirmPacket(inHand.method_7964().getString(), inHand.method_7947(), price, fee));
                                        return 1;
                                    })
                            )
                    )
                    .then(class_2170.method_9247("history")
                            .executes(context -> {
                                class_3222 player = context.getSource().method_9207();
                                TransactionHistoryState history = TransactionHistoryState.get(context.getSource().method_9211());
                                // At most the 10 most recent entries are shown; an empty list gets
                                // a single message and still returns success.
                                List<TransactionHistoryState.Transaction> recent = history.getRecent(player.method_5667(), 10);
                                if (recent.isEmpty()) {
                                    context.getSource().method_9226(() -> tr("command.jalralin.history.empty"), false);
                                    return 1;
                                }
                                player.method_64398(tr("command.jalralin.history.header"));
                                for (TransactionHistoryState.Transaction t : recent) {
                                    player.method_64398(t.format());
                                }
                                return 1;
                            })
                    )
                    .then(class_2170.method_9247("limits")
                            .executes(context -> {
                                class_3222 player = context.getSource().method_9207();
                                MarketBankConfig config = MarketBankConfig.ensureLoaded(ServerCompat.getServer(player));
                                MarketBankState bankState = MarketBankState.get(ServerCompat.getServer(player));
                                bankState.ensureToday();
                                player.method_64398(tr("command.jalralin.limits.header"));
                                // One line per configured bank resource, whether or not the player
                                // has traded it today.
                                for (Map.Entry<String, MarketBankConfig.BankResource> entry : config.getResources().entrySet()) {
                                    String itemId = entry.getKey();
                                    MarketBankConfig.BankResource res = entry.getValue();
                                    class_1792 item = class_7923.field_41178.method_17966(class_2960.method_60654(itemId)).orElse(class_1802.field_8162);
                                    // If the id is not a registered item, the raw id text is shown
                                    // instead of an item name.
                                    class_2561 displayName = item == class_1802.field_8162 ? class_2561.method_43470(itemId) : item.method_7864(new class_1799(item));
                                    int sellRemaining = bankState.getRemaining(player.method_5667(), itemId, res.limit());
                                    int buyLimit = config.getBuyLimit(res);
                                    int buyRemaining = bankState.getRemainingBuy(player.method_5667(), itemId, buyLimit);
                                    // Used is derived from remaining: a limit of 64 with 40
                                    // remaining shows 24 used.
                                    int sellUsed = res.limit() - sellRemaining;
                                    int buyUsed = buyLimit - buyRemaining;
                                    player.method_64398(tr("command.jalralin.limits.line", displayName, sellUsed, res.limit(), buyUsed, buyLimit));
                                }
                                return 1;
                            })
                    )
                    .then(class_2170.method_9247("add")
                            .requires(source -> source.method_9259(2))
                            .then(class_2170.method_9244("player", class_2186.method_9305())
                                    .then(class_2170.method_9244("amount", LongArgumentType.longArg(1))
                                            .executes(context -> {
                                                class_3222 target = class_2186.method_9315(context, "player");
                                                long amount = LongArgumentType.getLong(context, "amount");
                                                EconomyState economy = EconomyState.get(context.getSource().method_9211());
                                                // Credits the target and pushes the new balance;
                                                // unlike send, no party is debited and nothing is
                                                // written to the transfer log or history.
                                                economy.add(target.method_5667(), amount);
                                                syncBalance(target);
                                                context.getSource().method_9226(() -> tr("command.jalralin.add.success", amount, target.method_5477().getString()), false);
                                                target.method_64398(tr("message.jalralin.balance.added", amount));
                                                return 1;
                                            })
                                    )
                            )
                    )
                    .then(class_2170.method_9247("take")
                            .requires(source -> source.method_9259(2))
                            .then(class_2170.method_9244("player", class_2186.method_9305())
                                    .then(class_2170.method_9244("amount", LongArgumentType.longArg(1))
                                            .executes(context -> {
                                                class_3222 target = class_2186.method_9315(context, "player");
                                                long amount = LongArgumentType.getLong(context, "amount");
                                                EconomyState economy = EconomyState.get(context.getSource().method_9211());
                                                // Applies -amount through the same add method used
                                                // for credits, with no balance check before it.
                                                economy.add(target.method_5667(), -amount);
                                                syncBalance(target);
                                                context.getSource().method_9226(() -> tr("command.jalralin.take.success", amount, target.method_5477().getString()), false);
                                                target.method_64398(tr("message.jalralin.balance.removed", amount));
                                                return 1;
                                            })
                                    )
                            )
                    )
            );

            // A separate root command, gated by method_9259(2), that only reads another player's
            // balance.
            dispatcher.register(class_2170.method_9247("checkbalance")
                    .requires(source -> source.method_9259(2))
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(context -> {
                                class_3222 target = class_2186.method_9315(context, "player");
                                EconomyState economy = EconomyState.get(context.getSource().method_9211());
                                long balance = economy.get(target.method_5667());
                                context.getSource().method_9226(() -> tr("command.jalralin.balance.other", target.method_5477().getString(), balance), false);
                                return 1;
                            })
                    )
            );
        });

        // Configs load at server start, once-a-minute upkeep runs from the tick hook, and the
        // connection events sync state on join and drop pending confirmations on disconnect.
        ServerLifecycleEvents.SERVER_STARTED.register(this::onServerStarted);
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
        // The connection handler's field_14140 is passed on as the player for the login and logout
        // handlers.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> onPlayerLogin(handler.field_14140));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> onPlayerLogout(handler.field_14140));
    }

    /**
     * Three client-to-server response payloads and eight server-to-client payloads; each is
     * registered with its codec so it can be encoded and decoded.
     */
    private void registerPayloadTypes() {
        PayloadTypeRegistry.playC2S().register(SellConfirmResponsePacket.TYPE, SellConfirmResponsePacket.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(BankConfirmResponsePacket.TYPE, BankConfirmResponsePacket.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(BuyConfirmResponsePacket.TYPE, BuyConfirmResponsePacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(BalanceSyncPacket.TYPE, BalanceSyncPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(HudVisibilityPacket.TYPE, HudVisibilityPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(MarketStatsPacket.TYPE, MarketStatsPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(MarketRatesPacket.TYPE, MarketRatesPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(OpenSellConfirmPacket.TYPE, OpenSellConfirmPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(OpenHelpPacket.TYPE, OpenHelpPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(OpenBankConfirmPacket.TYPE, OpenBankConfirmPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(OpenBuyConfirmPacket.TYPE, OpenBuyConfirmPacket.STREAM_CODEC);
    }

    /**
     * Each response payload is routed to its packet class's static handle method.
     */
    private void registerPayloadReceivers() {
        ServerPlayNetworking.registerGlobalReceiver(SellConfirmResponsePacket.TYPE, (payload, context) ->
                SellConfirmResponsePacket.handle(payload, context));

        ServerPlayNetworking.registerGlobalReceiver(BankConfirmResponsePacket.TYPE, (payload, context) ->
                BankConfirmResponsePacket.handle(payload, context));

        ServerPlayNetworking.registerGlobalReceiver(BuyConfirmResponsePacket.TYPE, (payload, context) ->
                BuyConfirmResponsePacket.handle(payload, context));
    }

    /**
     * Called every server tick but returns early unless a minute of wall-clock time has passed
     * since the last run.
     */
    public void onServerTick(MinecraftServer server) {
        long now = System.currentTimeMillis();
        if (now - lastBankDayCheckMs < BANK_DAY_CHECK_MS) {
            return;
        }
        // The timestamp is set before the work, so the next run comes a minute after this one
        // started.
        lastBankDayCheckMs = now;
        MarketBankState.get(server).ensureToday();
        MarketBankConfig.ensureLoaded(server);
        // Since the sweep only runs once a minute, an entry can outlive the 300,000 ms timeout by
        // up to about 60,000 ms, roughly six minutes in all.
        cleanupStalePending(now);
    }

    // Drops confirmations that were never answered within the timeout.
    private static void cleanupStalePending(long now) {
        // The comparison is strict, so an entry exactly 300,000 ms old is kept until the next
        // sweep.
        PENDING_SALES.entrySet().removeIf(e -> now - e.getValue().createdAt() > PENDING_TIMEOUT_MS);
        PENDING_BANK.entrySet().removeIf(e -> now - e.getValue().createdAt > PENDING_TIMEOUT_MS);
    }

    public void onServerStarted(MinecraftServer server) {
        // Both configs are loaded when the server finishes starting, before any player can run a
        // command.
        MarketBankConfig.ensureLoaded(server);
        MarketConfig.ensureLoaded();
    }

    public void onPlayerLogin(class_3222 player) {
        MinecraftServer server = ServerCompat.getServer(player);
        // A player whose server cannot be resolved gets no sync and no notice.
        if (server == null) {
            return;
        }
        // The client receives the stored balance and HUD preference on every join, so its HUD
        // starts in step with the server.
        syncBalance(player);
        syncHudVisibility(player);

        MarketNotifyState notifyState = MarketNotifyState.get(server);
        long currentVersion = notifyState.getVersion();
        Long lastSeen = notifyState.getLastSeen(player.method_5667());
        // A first-time player (no lastSeen) gets no notice; a returning player whose last seen
        // version is 4 while the current one is 6 is told there are new items.
        if (lastSeen != null && currentVersion > lastSeen) {
            player.method_64398(tr("message.jalralin.market.new_items"));
        }
        // Always marks the current version seen, so the notice appears at most once per batch of
        // new listings.
        notifyState.markSeen(player.method_5667(), currentVersion);
    }

    public void onPlayerLogout(class_3222 player) {
        // Dropping both entries means a confirmation packet that arrives after reconnecting finds
        // nothing to act on.
        PENDING_SALES.remove(player.method_5667());
        PENDING_BANK.remove(player.method_5667());
    }

    public static void openMarketScreen(class_3222 player) {
        // The menu factory ignores the third argument and builds the same MarketMenu as the
        // registered menu type.
        player.method_17355(new class_747((syncId, inv, p) -> new MarketMenu(syncId, inv), tr("screen.jalralin.market.title")));
    }

    public static void syncBalance(class_3222 player) {
        // Null-tolerant so callers can pass a seller lookup result without checking it first.
        if (player == null) return;
        EconomyState economy = EconomyState.get(ServerCompat.getServer(player));
        long balance = economy.get(player.method_5667());
        // Sends the full balance rather than a delta, so a lost or reordered sync is corrected by
        // the next one.
        sendToPlayer(player, new BalanceSyncPacket(balance));
    }

    public static void syncHudVisibility(class_3222 player) {
        if (player == null) return;
        HudPreferenceState prefs = HudPreferenceState.get(ServerCompat.getServer(player));
        boolean hidden = prefs.isHidden(player.method_5667());
        sendToPlayer(player, new HudVisibilityPacket(hidden));
    }

    public static void sendToPlayer(class_3222 player, class_8710 payload) {
        ServerPlayNetworking.send(player, payload);
    }

    /**
     * Snapshot of the listing request: the stack as held when /market sell ran (its count is what
     * will be removed), the price, the fee fixed at that moment, and the creation time used for
     * expiry.
     */
    private record PendingSale(class_1799 stack, long price, long fee, long createdAt) {}

    public static void handleSellConfirm(class_3222 player, boolean confirmed) {

        // Removing the record first means each pending sale is acted on at most once; a repeated
        // or late response finds null and does nothing.
        PendingSale pending = PENDING_SALES.remove(player.method_5667());
        if (pending == null) {
            return;
        }
        // A cancel consumes the pending record too, so the player must run /market sell again.
        if (!confirmed) {
            player.method_64398(tr("message.jalralin.sell.cancelled"));
            return;
        }

        class_1799 inHand = player.method_6047();
        // The hand must hold an item passing class_1799.method_31577 against the stored stack and
        // at least as many of it; otherwise the sale is dropped without charging a fee.
        if (inHand.method_7960() || !class_1799.method_31577(inHand, pending.stack) || inHand.method_7947() < pending.stack.method_7947()) {
            player.method_64398(tr("message.jalralin.item_changed_cancelled"));
            return;
        }

        EconomyState economy = EconomyState.get(ServerCompat.getServer(player));
        // The fee is checked against the balance at confirmation time, since the balance may have
        // changed while the dialog was open.
        if (economy.get(player.method_5667()) < pending.fee) {
            player.method_64398(tr("message.jalralin.fee_not_enough", pending.fee));
            return;
        }

        int removeCount = pending.stack.method_7947();

        // Listed 16 while holding exactly 16 clears the hand slot with class_1799.field_8037;
        // listed 16 while holding 20 shrinks the held stack to 4.
        if (inHand.method_7947() == removeCount) {
            player.method_6122(class_1268.field_5808, class_1799.field_8037);
        } else {
            inHand.method_7934(removeCount);
        }

        MarketState market = MarketState.get(ServerCompat.getServer(player));
        // The listing is made from method_7972 of the stored stack, not from the live hand stack
        // that was just shrunk.
        MarketState.Listing listing = market.add(player.method_5667(), pending.stack.method_7972(), pending.price, System.currentTimeMillis());

        // Players online now see the new listing immediately, so they need no login notice.
        MarketNotifyState notifyState = MarketNotifyState.get(ServerCompat.getServer(player));
        // bump returns the new listing version, which is marked seen for everyone online so only
        // players who were away get the login notice.
        long version = notifyState.bump();
        for (class_3222 online : ServerCompat.getServer(player).method_3760().method_14571()) {
            notifyState.markSeen(online.method_5667(), version);
        }

        // The fee is taken only after the items are gone and the listing exists, so a listing is
        // never paid for without being created.
        economy.add(player.method_5667(), -pending.fee);
        syncBalance(player);
        player.method_64398(tr("message.jalralin.listing.created", listing.id, pending.price, pending.fee));
        MarketMenu.refreshAll(ServerCompat.getServer(player));

        // History gets a FEE entry only for a non-zero fee; free listings leave no history entry.
        if (pending.fee > 0) {
            TransactionHistoryState history = TransactionHistoryState.get(ServerCompat.getServer(player));
            history.record(player.method_5667(), "FEE", pending.stack.method_7964().getString(), pending.stack.method_7947(), -pending.fee, null);
        }
    }

    public static void handleBankConfirm(class_3222 player, boolean confirmed) {
        // As with sales, the record is removed before any check, so each bank confirmation is
        // processed at most once.
        PendingBankTrade pending = PENDING_BANK.remove(player.method_5667());
        if (pending == null) {
            return;
        }
        if (!confirmed) {
            // Cancellations are logged with the held count from the stored stack, which is 0 for
            // buys because PendingBankTrade.buy stores an empty stack.
            MarketBankConfig.logTrade(MarketBankConfig.getGameDir(), player, pending.action, pending.itemId, pending.itemName,
                    pending.requested, pending.stack.method_7960() ? 0 : pending.stack.method_7947(), 0, 0L, 0L,
                    0, 0, EconomyState.get(ServerCompat.getServer(player)).get(player.method_5667()),
                    EconomyState.get(ServerCompat.getServer(player)).get(player.method_5667()), "CANCELLED", "user_cancel");
            player.method_64398(tr("message.jalralin.operation_cancelled"));
            return;
        }

        // The config is read again, so a resource removed by bankreload while the dialog was open
        // stops the trade here.
        MarketBankConfig config = MarketBankConfig.ensureLoaded(ServerCompat.getServer(player));
        MarketBankConfig.BankResource resource = config.get(pending.itemId);
        if (resource == null) {
            player.method_64398(tr("message.jalralin.resource_unavailable"));
            return;
        }

        MarketBankState bankState = MarketBankState.get(ServerCompat.getServer(player));
        // ensureToday runs before either handler reads the day's counters, in case the day changed
        // while the player was deciding.
        bankState.ensureToday();

        // Dispatch is by the action string set in PendingBankTrade.sell or PendingBankTrade.buy;
        // any other value does nothing.
        if (pending.action.equals("sellto")) {
            handleBankSell(player, pending, config, resource, bankState);
            return;
        }
        if (pending.action.equals("buyfrom")) {
            handleBankBuy(player, pending, config, resource, bankState);
        }
    }

    private static void handleBankSell(class_3222 player, PendingBankTrade pending,
                                       MarketBankConfig config, MarketBankConfig.BankResource resource,
                                       MarketBankState bankState) {
        class_1799 inHand = player.method_6047();
        String itemId = inHand.method_7960() ? "" : class_7923.field_41178.method_10221(inHand.method_7909()).toString();
        // Only the item id is compared with the pending record; a different count or different
        // stack data does not stop the sale, since the count is re-capped below.
        if (inHand.method_7960() || !itemId.equals(pending.itemId)) {
            player.method_64398(tr("message.jalralin.item_changed_cancelled"));
            MarketBankConfig.logTrade(MarketBankConfig.getGameDir(), player, "sellto", pending.itemId, pending.itemName,
                    pending.requested, 0, 0, pending.price, 0L,
                    resource.limit(), 0, EconomyState.get(ServerCompat.getServer(player)).get(player.method_5667()),
                    EconomyState.get(ServerCompat.getServer(player)).get(player.method_5667()), "REJECTED", "item_changed");
            return;
        }

        int remaining = bankState.getRemaining(player.method_5667(), pending.itemId, resource.limit());
        int available = inHand.method_7947();
        // Re-capped against current conditions: 6 accepted at command time, 4 left of today's
        // allowance, holding 3 gives 3 now.
        int requested = Math.min(pending.accepted, Math.min(remaining, available));
        // The Math.max keeps the value non-negative even if getRemaining returned a negative
        // number.
        int accepted = Math.max(0, requested);

        if (accepted <= 0) {
            player.method_64398(tr("message.jalralin.bank.sell_limit_reached"));
            MarketBankConfig.logTrade(MarketBankConfig.getGameDir(), player, "sellto", pending.itemId, pending.itemName,
                    pending.requested, available, 0, pending.price, 0L,
                    resource.limit(), remaining, EconomyState.get(ServerCompat.getServer(player)).get(player.method_5667()),
                    EconomyState.get(ServerCompat.getServer(player)).get(player.method_5667()), "REJECTED", "limit_reached");
            return;
        }

        // The total uses the recomputed count, not the total stored in the pending record.
        long total = accepted * pending.price;
        EconomyState economy = EconomyState.get(ServerCompat.getServer(player));
        long balanceBefore = economy.get(player.method_5667());
        // Items leave the hand before money is credited; the balance is read before and after for
        // the log.
        inHand.method_7934(accepted);
        economy.add(player.method_5667(), total);
        syncBalance(player);
        long balanceAfter = economy.get(player.method_5667());

        // Records the day's sold count and reports +accepted to the config's stock; handleBankBuy
        // reports the opposite sign.
        bankState.addSold(player.method_5667(), pending.itemId, accepted);
        MarketBankConfig.ensureLoaded(ServerCompat.getServer(player)).applyStockChange(ServerCompat.getServer(player), pending.itemId, accepted);
        TransactionHistoryState history = TransactionHistoryState.get(ServerCompat.getServer(player));
        history.record(player.method_5667(), "BANK_SELL", pending.itemName, accepted, total, null);

        // Measured against the originally requested count: requested 10 and accepted 6 is PARTIAL,
        // even though the dialog showed 6.
        String status = accepted < pending.requested ? "PARTIAL" : "ACCEPTED";
        String reason = accepted < pending.requested ? "limit_partial" : "ok";

        if (accepted < pending.requested) {
            player.method_64398(tr("message.jalralin.bank.sell.partial", accepted, pending.requested));
        } else {
            player.method_64398(tr("message.jalralin.bank.sell.success", accepted, total));
        }
        // The remaining allowance in the log is read after addSold, so it reflects this trade.
        MarketBankConfig.logTrade(MarketBankConfig.getGameDir(), player, "sellto", pending.itemId, pending.itemName,
                pending.requested, available, accepted, pending.price, total,
                resource.limit(), bankState.getRemaining(player.method_5667(), pending.itemId, resource.limit()),
                balanceBefore, balanceAfter, status, reason);
    }

    private static void handleBankBuy(class_3222 player, PendingBankTrade pending,
                                      MarketBankConfig config, MarketBankConfig.BankResource resource,
                                      MarketBankState bankState) {
        // Every bound is re-checked at confirmation: the daily buy limit, affordability and
        // inventory space can all have changed since the command.
        int buyLimit = config.getBuyLimit(resource);
        int remaining = bankState.getRemainingBuy(player.method_5667(), pending.itemId, buyLimit);
        if (remaining <= 0) {
            player.method_64398(tr("message.jalralin.bank.buy_limit_reached"));
            MarketBankConfig.logTrade(MarketBankConfig.getGameDir(), player, "buyfrom", pending.itemId, pending.itemName,
                    pending.requested, 0, 0, pending.price, 0L,
                    buyLimit, remaining, EconomyState.get(ServerCompat.getServer(player)).get(player.method_5667()),
                    EconomyState.get(ServerCompat.getServer(player)).get(player.method_5667()), "REJECTED", "limit_reached");
            return;
        }
        long balance = EconomyState.get(ServerCompat.getServer(player)).get(player.method_5667());
        // Integer division gives whole units only: balance 250 at price 40 is 6 affordable; the
        // result is capped at Integer.MAX_VALUE before the int cast.
        int affordable = (int) Math.min(Integer.MAX_VALUE, balance / pending.price);
        if (affordable <= 0) {
            player.method_64398(tr("message.jalralin.not_enough_money"));
            MarketBankConfig.logTrade(MarketBankConfig.getGameDir(), player, "buyfrom", pending.itemId, pending.itemName,
                    pending.requested, 0, 0, pending.price, 0L,
                    buyLimit, remaining, balance, balance, "REJECTED", "no_money");
            return;
        }
        class_1792 item = class_7923.field_41178.method_17966(class_2960.method_60654(pending.itemId)).orElse(class_1802.field_8162);
        if (item == class_1802.field_8162) {
            player.method_64398(tr("message.jalralin.resource_unavailable"));
            return;
        }
        // Space is re-measured now, since the inventory can have filled while the dialog was open.
        int space = getMaxInsertable(player.method_31548(), new class_1799(item, 1));
        if (space <= 0) {
            player.method_64398(tr("message.jalralin.no_inventory_space"));
            MarketBankConfig.logTrade(MarketBankConfig.getGameDir(), player, "buyfrom", pending.itemId, pending.itemName,
                    pending.requested, 0, 0, pending.price, 0L,
                    buyLimit, remaining, balance, balance, "REJECTED", "no_space");
            return;
        }
        // The final count is the smallest of the four bounds: confirmed count, remaining limit,
        // affordable units and free space.
        int accepted = Math.min(pending.accepted, Math.min(remaining, Math.min(affordable, space)));
        if (accepted <= 0) {
            player.method_64398(tr("message.jalralin.bank.buy_cannot_complete"));
            return;
        }
        long total = accepted * pending.price;
        EconomyState economy = EconomyState.get(ServerCompat.getServer(player));
        long balanceBefore = economy.get(player.method_5667());
        // Money is taken before items are given, and the balance is read on both sides of the
        // debit for the log.
        economy.add(player.method_5667(), -total);
        syncBalance(player);
        long balanceAfter = economy.get(player.method_5667());

        class_1799 toGive = new class_1799(item, accepted);
        // If toGive is not empty after method_7394, it is passed to player.method_7328, so the
        // full paid count always leaves the bank.
        player.method_31548().method_7394(toGive);
        if (!toGive.method_7960()) {
            player.method_7328(toGive, false);
        }
        bankState.addBought(player.method_5667(), pending.itemId, accepted);
        // Stock changes by -accepted, the opposite of a bank sell.
        MarketBankConfig.ensureLoaded(ServerCompat.getServer(player)).applyStockChange(ServerCompat.getServer(player), pending.itemId, -accepted);
        TransactionHistoryState history = TransactionHistoryState.get(ServerCompat.getServer(player));
        history.record(player.method_5667(), "BANK_BUY", pending.itemName, accepted, -total, null);

        String status = accepted < pending.requested ? "PARTIAL" : "ACCEPTED";
        // Any shortfall against the requested count is logged as "limited", whatever bound caused
        // it.
        String reason = accepted < pending.requested ? "limited" : "ok";

        if (accepted < pending.requested) {
            player.method_64398(tr("message.jalralin.bank.buy.partial", accepted, pending.requested));
        } else {
            player.method_64398(tr("message.jalralin.bank.buy.success", accepted, total));
        }
        MarketBankConfig.logTrade(MarketBankConfig.getGameDir(), player, "buyfrom", pending.itemId, pending.itemName,
                pending.requested, 0, accepted, pending.price, total,
                buyLimit, bankState.getRemainingBuy(player.method_5667(), pending.itemId, buyLimit),
                balanceBefore, balanceAfter, status, reason);
    }

    public static void handleBuyConfirm(class_3222 player, boolean confirmed, int listingId) {
        // A declined purchase does nothing and sends no message; the listing was never touched.
        if (!confirmed) {
            return;
        }
        MinecraftServer server = ServerCompat.getServer(player);
        if (server == null) {
            return;
        }
        MarketState market = MarketState.get(server);
        // The listing is removed before any check so two buyers cannot both complete it; every
        // failure path below puts it back with putBack.
        Optional<MarketState.Listing> removedOpt = market.remove(listingId);
        if (removedOpt.isEmpty()) {
            player.method_64398(tr("message.jalralin.listing_already_sold"));
            return;
        }
        MarketState.Listing listing = removedOpt.get();

        // A seller buying their own listing gets the stack back with no money moving and no
        // history entry.
        if (listing.seller.equals(player.method_5667())) {
            // Buying one's own listing withdraws it.
            class_1799 toReturn = listing.stack.method_7972();
            player.method_31548().method_7394(toReturn);
            if (!toReturn.method_7960()) {
                player.method_7328(toReturn, false);
            }
            player.method_64398(tr("message.jalralin.listing_removed"));
            MarketMenu.refreshAll(server);
            return;
        }
        EconomyState economy = EconomyState.get(server);
        long balance = economy.get(player.method_5667());
        // The buyer needs the full price in one go; listings are never partially bought.
        if (balance < listing.price) {
            market.putBack(listing);
            player.method_64398(tr("message.jalralin.not_enough_money"));
            return;
        }
        class_1799 toGive = listing.stack.method_7972();
        // Unlike the self-withdraw path, a buyer's purchase is refused unless the whole stack fits
        // in the main inventory slots.
        if (!canFitInInventory(player.method_31548(), toGive)) {
            market.putBack(listing);
            player.method_64398(tr("message.jalralin.no_inventory_space"));
            return;
        }
        player.method_31548().method_7394(toGive);
        if (!toGive.method_7960()) {
            player.method_7328(toGive, false);
        }
        // The buyer is debited and the seller credited by UUID, so an offline seller is paid too;
        // addSale records the price.
        economy.add(player.method_5667(), -listing.price);
        economy.add(listing.seller, listing.price);
        market.addSale(listing.price);
        syncBalance(player);
        String itemName = listing.stack.method_7964().getString();
        int count = listing.stack.method_7947();
        player.method_64398(tr("message.jalralin.buy.success", itemName, count, listing.price));
        // Only an online seller gets a balance sync and an income message; an offline seller sees
        // the new balance on the next login sync.
        class_3222 sellerOnline = server.method_3760().method_14602(listing.seller);
        if (sellerOnline != null) {
            syncBalance(sellerOnline);
            sellerOnline.method_64398(tr("message.jalralin.sell.income", itemName, count, listing.price));
        }
        TransactionHistoryState history = TransactionHistoryState.get(server);
        // With the seller offline, the buyer's history shows the seller's UUID string instead of a
        // name.
        String sellerName = sellerOnline != null ? sellerOnline.method_5477().getString() : listing.seller.toString();
        history.record(player.method_5667(), "BUY", itemName, count, -listing.price, sellerName);
        // Each side gets a history entry with a signed amount: BUY is negative for the buyer,
        // SELL_INCOME positive for the seller.
        history.record(listing.seller, "SELL_INCOME", itemName, count, listing.price, player.method_5477().getString());
        MarketMenu.refreshAll(server);
    }

    // Only the 36 main inventory slots are considered.
    private static boolean canFitInInventory(class_1661 inventory, class_1799 stack) {
        if (stack.method_7960()) {
            return true;
        }
        int remaining = stack.method_7947();
        // The per-slot cap is the smaller of the item's max stack size and the inventory's own
        // limit.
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
            // Returns as soon as enough room is found; an empty stack needs no room and is
            // accepted outright.
            if (remaining <= 0) {
                return true;
            }
        }
        return false;
    }

    // Only members who are currently online are counted.
    private static long sumTeamBalance(MinecraftServer server, Collection<String> members) {
        EconomyState economy = EconomyState.get(server);
        long sum = 0L;
        for (String name : members) {
            UUID uuid = resolveUuidByName(server, name);
            if (uuid != null) {
                sum += economy.get(uuid);
            }
        }
        return sum;
    }

    private static UUID resolveUuidByName(MinecraftServer server, String name) {
        // Looks up the online player with this name; null means no such player is online.
        class_3222 online = server.method_3760().method_14566(name);
        if (online != null) {
            return online.method_5667();
        }
        return null;
    }

    /**
     * Same scan as canFitInInventory, but sums all free room instead of stopping early: two empty
     * slots and one matching slot holding 60 of 64 give 64 + 64 + 4 = 132.
     */
    static int getMaxInsertable(class_1661 inventory, class_1799 stack) {
        // An empty probe stack reports no room, so the callers' space <= 0 checks fail closed.
        if (stack.method_7960()) {
            return 0;
        }
        int remaining = 0;
        int maxPerStack = Math.min(stack.method_7914(), inventory.method_5444());
        int mainSlots = Math.min(36, inventory.method_5439());
        for (int i = 0; i < mainSlots; i++) {
            class_1799 slot = inventory.method_5438(i);
            if (slot.method_7960()) {
                remaining += maxPerStack;
            } else if (class_1799.method_31577(slot, stack)) {
                int room = maxPerStack - slot.method_7947();
                if (room > 0) {
                    remaining += room;
                }
            }
        }
        return remaining;
    }

    /**
     * The count is the seller's existing listings, before the new one is added.
     */
    private static long computeFee(MinecraftServer server, UUID seller, long price) {
        MarketConfig config = MarketConfig.ensureLoaded();
        MarketState market = MarketState.get(server);
        int count = market.countBySeller(seller);
        // With, say, 3 free listing slots, a seller who already has 0 to 2 listings pays nothing.
        if (count < config.getFreeListingSlots()) {
            return 0L;
        }
        // Overload starts at 1 once count reaches softCap, and is zero below that.
        int overload = Math.max(0, count - config.getSoftListingCap() + 1);
        int feePercent = config.getBaseFeePercent() + (overload * config.getProgressiveFeePercent());
        // Dividing by 100.0 keeps the fraction before rounding: a price of 500 at 4% gives 20, and
        // 333 at 4% gives 13.32, rounded to 13.
        long rawFee = Math.round(price * feePercent / 100.0);
        long withMin = Math.max(config.getFeeMin(), rawFee);
        // The fee is then clamped to [getFeeMin, getFeeMax]; the minimum applies only once the
        // seller is past the free slots, since that case returns 0 earlier.
        return Math.min(config.getFeeMax(), withMin);
    }

    /**
     * Appends one line per transfer to logs/jalralin-transfers.log, with fields joined by " |
     * ". A write failure only logs a warning, and the transfer itself stands.
     */
    private static void logTransfer(class_3222 sender, class_3222 target, long amount) {
        try {
            Path logDir = FabricLoader.getInstance().getGameDir().resolve("logs");
            // createDirectories is a no-op when logs already exists, so it is safe to call on
            // every transfer.
            Files.createDirectories(logDir);
            Path logFile = logDir.resolve("jalralin-transfers.log");
            String time = TRANSFER_LOG_FMT.format(Instant.now());
            String line = String.join(" | ",
                    "ts=" + time,
                    "from=" + sender.method_5477().getString(),
                    "from_uuid=" + sender.method_5667(),
                    "to=" + target.method_5477().getString(),
                    "to_uuid=" + target.method_5667(),
                    "amount=" + amount
            );
            // CREATE with APPEND creates the file on the first transfer and adds to its end
            // afterwards, never truncating it.
            Files.writeString(
                    logFile,
                    line + System.lineSeparator(),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND
            );
        } catch (IOException e) {
            LOGGER.warn("Failed to write transfer log: {}", e.toString());
        }
    }

    /**
     * Every player-facing message in this class goes through this helper, so message text lives
     * under keys, with the arguments filling in positions.
     */
    private static class_2561 tr(String key, Object... args) {
        return class_2561.method_43469(key, args);
    }

    /**
     * Immutable record of one pending bank trade. The stack is only meaningful for sells, and the
     * confirm handlers recompute total from their own accepted count instead of reading the stored
     * one.
     */
    static class PendingBankTrade {
        final String action;
        final class_1799 stack;
        final String itemId;
        final String itemName;
        final int requested;
        final int accepted;
        final long price;
        final long total;
        final long createdAt;

        private PendingBankTrade(String action, class_1799 stack, String itemId, String itemName,
                                 int requested, int accepted, long price, long total) {
            this.action = action;
            this.stack = stack;
            this.itemId = itemId;
            this.itemName = itemName;
            this.requested = requested;
            this.accepted = accepted;
            this.price = price;
            this.total = total;
            // The creation time is taken here, so the expiry clock starts when the command builds
            // the record, not when the client opens the dialog.
            this.createdAt = System.currentTimeMillis();
        }

        static PendingBankTrade sell(class_1799 stack, String itemId, int requested, int accepted,
                                     long price, long total) {
            // The item name is read from the held stack when the command runs, so later renames of
            // the stack do not change what is logged.
            return new PendingBankTrade("sellto", stack, itemId, stack.method_7964().getString(), requested, accepted, price, total);
        }

        static PendingBankTrade buy(String itemId, String itemName, int requested, int accepted,
                                    long price, long total) {
            // Buys carry an empty stack and the display name computed by the buyfrom command.
            return new PendingBankTrade("buyfrom", class_1799.field_8037, itemId, itemName, requested, accepted, price, total);
        }
    }
}
