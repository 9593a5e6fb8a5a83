/*
 * Carries three long market figures, total turnover, average turnover and capitalization, under
 * the market_stats key. The codec writes them in that order and builds the record from the three
 * values read back; nothing is computed here, so the sender must fill in all three.
 */
package com.jalralin.modid.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record MarketStatsPacket(long totalTurnover, long avgTurnover, long capitalization) implements class_8710 {
    public static final class_8710.class_9154<MarketStatsPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("jalralin", "market_stats"));

    public static final class_9139<ByteBuf, MarketStatsPacket> STREAM_CODEC =
            class_9139.method_56436(
                    class_9135.field_48551, MarketStatsPacket::totalTurnover,
                    class_9135.field_48551, MarketStatsPacket::avgTurnover,
                    class_9135.field_48551, MarketStatsPacket::capitalization,
                    MarketStatsPacket::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
