package com.jalralin.modid.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * One string on the wire. The id "jalralin:market_rates" must be registered identically on
 * client and server.
 */
public record MarketRatesPayload(String text) implements class_8710 {
    public static final class_8710.class_9154<MarketRatesPayload> ID =
        new class_8710.class_9154(class_2960.method_60655("jalralin", "market_rates"));
    public static final class_9139<class_9129, MarketRatesPayload> CODEC =
        class_9139.method_56434(class_9135.field_48554, MarketRatesPayload::text, MarketRatesPayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
