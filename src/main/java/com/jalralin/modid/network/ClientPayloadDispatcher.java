/*
 * Each public handle method passes its payload and context to invokeClientHandler, along with a
 * method name and payload class that match its own. Off the client distribution the call does
 * nothing. On the client the matching static method is looked up and invoked, and any failure is
 * rethrown as a RuntimeException.
 */
package com.jalralin.modid.network;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-safe dispatcher for client payload handlers.
 *
 * Client handling is resolved by reflection at runtime so dedicated servers
 * never try to load client-only classes.
 */
public final class ClientPayloadDispatcher {
    /**
     * Because the handler class is named only in this string, renaming or moving it breaks every
     * handler when it is called, not at compile time.
     */
    private static final String CLIENT_HANDLER_CLASS = "com.jalralin.modid.client.ClientPacketHandler";

    public static void handleBalanceSync(BalanceSyncPacket msg, IPayloadContext context) {
        invokeClientHandler("handleBalanceSync", BalanceSyncPacket.class, msg, context);
    }

    public static void handleHudVisibility(HudVisibilityPacket msg, IPayloadContext context) {
        invokeClientHandler("handleHudVisibility", HudVisibilityPacket.class, msg, context);
    }

    public static void handleMarketStats(MarketStatsPacket msg, IPayloadContext context) {
        invokeClientHandler("handleMarketStats", MarketStatsPacket.class, msg, context);
    }

    public static void handleMarketRates(MarketRatesPacket msg, IPayloadContext context) {
        invokeClientHandler("handleMarketRates", MarketRatesPacket.class, msg, context);
    }

    public static void handleOpenSellConfirm(OpenSellConfirmPacket msg, IPayloadContext context) {
        invokeClientHandler("handleOpenSellConfirm", OpenSellConfirmPacket.class, msg, context);
    }

    public static void handleOpenHelp(OpenHelpPacket msg, IPayloadContext context) {
        invokeClientHandler("handleOpenHelp", OpenHelpPacket.class, msg, context);
    }

    public static void handleOpenBankConfirm(OpenBankConfirmPacket msg, IPayloadContext context) {
        invokeClientHandler("handleOpenBankConfirm", OpenBankConfirmPacket.class, msg, context);
    }

    public static void handleOpenBuyConfirm(OpenBuyConfirmPacket msg, IPayloadContext context) {
        invokeClientHandler("handleOpenBuyConfirm", OpenBuyConfirmPacket.class, msg, context);
    }

    /**
     * The class and method are looked up again on every call with no caching. getMethod only finds
     * a public method whose parameters are exactly (payloadType, IPayloadContext), and invoke
     * passes a null receiver, so the target must be static.
     */
    private static <T> void invokeClientHandler(String methodName, Class<T> payloadType, T payload, IPayloadContext context) {
        if (!FMLEnvironment.dist.isClient()) {
            return;
        }

        try {
            Class<?> handlerClass = Class.forName(CLIENT_HANDLER_CLASS);
            Method method = handlerClass.getMethod(methodName, payloadType, IPayloadContext.class);
            method.invoke(null, payload, context);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            // Lookup and access failures become a RuntimeException that names the missing handler
            // method.
            throw new RuntimeException("Failed to resolve client payload handler: " + methodName, e);
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so the handler's own exception becomes the cause,
            // falling back to the wrapper when it carries no cause.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new RuntimeException("Client payload handler crashed: " + methodName, cause);
        }
    }

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private ClientPayloadDispatcher() {}
}
