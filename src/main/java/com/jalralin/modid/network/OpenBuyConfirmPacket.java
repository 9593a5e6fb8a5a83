/*
 * Carries a listing id with the item name, count, price and seller name for a buy confirmation
 * prompt, all sent as given with no computation.
 */
package com.jalralin.modid.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record OpenBuyConfirmPacket(int listingId, String itemName, int count, long price, String sellerName) implements class_8710 {
    public static final class_8710.class_9154<OpenBuyConfirmPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("jalralin", "open_buy_confirm"));

    /**
     * Five fields in record order, listingId, itemName, count, price, sellerName; swapping any
     * pair changes the wire layout for both sides at once, since they share this codec.
     */
    public static final class_9139<ByteBuf, OpenBuyConfirmPacket> STREAM_CODEC =
            class_9139.method_56906(
                    class_9135.field_48550, OpenBuyConfirmPacket::listingId,
                    class_9135.field_48554, OpenBuyConfirmPacket::itemName,
                    class_9135.field_48550, OpenBuyConfirmPacket::count,
                    class_9135.field_48551, OpenBuyConfirmPacket::price,
                    class_9135.field_48554, OpenBuyConfirmPacket::sellerName,
                    OpenBuyConfirmPacket::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
