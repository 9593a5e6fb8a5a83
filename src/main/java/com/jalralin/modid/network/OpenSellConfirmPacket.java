/*
 * Carries the item name, count, price and fee for a sell confirmation prompt. The fee is a
 * separate value rather than derived from price, so whoever builds the packet must compute it.
 */
package com.jalralin.modid.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record OpenSellConfirmPacket(String itemName, int count, long price, long fee) implements class_8710 {
    public static final class_8710.class_9154<OpenSellConfirmPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("jalralin", "open_sell_confirm"));

    /**
     * Fields go out in record order, itemName, count, price, fee, and are read back the same way
     * into the constructor.
     */
    public static final class_9139<ByteBuf, OpenSellConfirmPacket> STREAM_CODEC =
            class_9139.method_56905(
                    class_9135.field_48554, OpenSellConfirmPacket::itemName,
                    class_9135.field_48550, OpenSellConfirmPacket::count,
                    class_9135.field_48551, OpenSellConfirmPacket::price,
                    class_9135.field_48551, OpenSellConfirmPacket::fee,
                    OpenSellConfirmPacket::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
