/*
 * Carries price and fee as longs, the item name as a string and the count as an int under id
 * jalralin:open_sell_confirm.
 */
package com.jalralin.modid.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record OpenSellConfirmPayload(long price, long fee, String itemName, int count) implements class_8710 {
    public static final class_8710.class_9154<OpenSellConfirmPayload> ID =
        new class_8710.class_9154(class_2960.method_60655("jalralin", "open_sell_confirm"));
    /**
     * The codec writes and reads price, fee, itemName and count in this order, so both sides must
     * agree on it.
     */
    public static final class_9139<class_9129, OpenSellConfirmPayload> CODEC =
        class_9139.method_56905(
            class_9135.field_48551,
            OpenSellConfirmPayload::price,
            class_9135.field_48551,
            OpenSellConfirmPayload::fee,
            class_9135.field_48554,
            OpenSellConfirmPayload::itemName,
            class_9135.field_48550,
            OpenSellConfirmPayload::count,
            OpenSellConfirmPayload::new
        );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
