/*
 * Carries seven fields under id jalralin:open_bank_confirm: action and itemName as strings,
 * requested, accepted and taxPercent as ints, price and total as longs.
 */
package com.jalralin.modid.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record OpenBankConfirmPayload(
    String action,
    String itemName,
    int requested,
    int accepted,
    long price,
    long total,
    int taxPercent
) implements class_8710 {
    public static final class_8710.class_9154<OpenBankConfirmPayload> ID =
        new class_8710.class_9154(class_2960.method_60655("jalralin", "open_bank_confirm"));
    /**
     * Fields are written and read in exactly this sequence; reordering or changing one codec here
     * breaks reading on the other side unless it changes the same way.
     */
    public static final class_9139<class_9129, OpenBankConfirmPayload> CODEC =
        class_9139.method_64265(
            class_9135.field_48554,
            OpenBankConfirmPayload::action,
            class_9135.field_48554,
            OpenBankConfirmPayload::itemName,
            class_9135.field_48550,
            OpenBankConfirmPayload::requested,
            class_9135.field_48550,
            OpenBankConfirmPayload::accepted,
            class_9135.field_48551,
            OpenBankConfirmPayload::price,
            class_9135.field_48551,
            OpenBankConfirmPayload::total,
            class_9135.field_48550,
            OpenBankConfirmPayload::taxPercent,
            OpenBankConfirmPayload::new
        );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
