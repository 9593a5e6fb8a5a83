package com.jalralin.modid.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * One boolean on the wire. The id "jalralin:bank_confirm_response" has to match on both sides
 * for the reply to arrive.
 */
public record BankConfirmResponsePayload(boolean confirmed) implements class_8710 {
    public static final class_8710.class_9154<BankConfirmResponsePayload> ID =
        new class_8710.class_9154(class_2960.method_60655("jalralin", "bank_confirm_response"));
    public static final class_9139<class_9129, BankConfirmResponsePayload> CODEC =
        class_9139.method_56434(class_9135.field_48547, BankConfirmResponsePayload::confirmed, BankConfirmResponsePayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
