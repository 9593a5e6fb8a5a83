/*
 * Carries three longs, in the order total turnover, average turnover and capitalization, under id
 * jalralin:market_stats. MarketScreenHandler.refreshFromState builds and sends it to the viewer
 * after each grid rebuild.
 */
package com.jalralin.modid.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record MarketStatsPayload(long totalTurnover, long avgTurnover, long capitalization) implements class_8710 {
    public static final class_8710.class_9154<MarketStatsPayload> ID =
        new class_8710.class_9154(class_2960.method_60655("jalralin", "market_stats"));
    /**
     * The three fields are written and read in the listed order, so both sides must keep this
     * order.
     */
    public static final class_9139<class_9129, MarketStatsPayload> CODEC =
        class_9139.method_56436(class_9135.field_48551, MarketStatsPayload::totalTurnover,
            class_9135.field_48551, MarketStatsPayload::avgTurnover,
            class_9135.field_48551, MarketStatsPayload::capitalization,
            MarketStatsPayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
