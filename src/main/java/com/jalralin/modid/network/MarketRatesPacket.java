/*
 * Sends a tax percentage plus a list of per-item buy and sell prices. Because the list has
 * variable length the codec is hand-written: it writes the tax, then the entry count, then each
 * entry's id and two prices, and the reader mirrors that order exactly.
 */
package com.jalralin.modid.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record MarketRatesPacket(int taxPercent, List<Entry> entries) implements class_8710 {
    public static final class_8710.class_9154<MarketRatesPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("jalralin", "market_rates"));

    public static final class_9139<ByteBuf, MarketRatesPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, pkt) -> {
                class_9135.field_48550.encode(buf, pkt.taxPercent());
                // The count goes ahead of the entries so the reader knows how many to read; two
                // entries give tax, 2, then id, buy, sell twice.
                class_9135.field_48550.encode(buf, pkt.entries().size());
                for (var e : pkt.entries()) {
                    class_9135.field_48554.encode(buf, e.itemId());
                    class_9135.field_48551.encode(buf, e.buyPrice());
                    class_9135.field_48551.encode(buf, e.sellPrice());
                }
            },
            buf -> {
                int tax = class_9135.field_48550.decode(buf);
                int size = class_9135.field_48550.decode(buf);
                List<Entry> entries = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    // Java evaluates constructor arguments left to right, so the id, buy price and
                    // sell price are read in the same order the writer put them.
                    entries.add(new Entry(
                            class_9135.field_48554.decode(buf),
                            class_9135.field_48551.decode(buf),
                            class_9135.field_48551.decode(buf)
                    ));
                }
                // List.copyOf makes the decoded list unmodifiable, so receivers cannot alter the
                // entries in place.
                return new MarketRatesPacket(tax, List.copyOf(entries));
            }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    /**
     * One item's prices; itemId stays a plain string and is not checked against anything here.
     */
    public record Entry(String itemId, long buyPrice, long sellPrice) {}
}
