/*
 * Carries one yes/no answer to a bank confirmation and passes it, with the player who sent it, to
 * JalraLinMod.handleBankConfirm. The codec writes only the boolean, so the decoded record holds
 * nothing else.
 */
package com.jalralin.modid.network;

import com.jalralin.modid.JalraLinMod;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record BankConfirmResponsePacket(boolean confirmed) implements class_8710 {
    public static final class_8710.class_9154<BankConfirmResponsePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("jalralin", "bank_confirm_response"));

    public static final class_9139<ByteBuf, BankConfirmResponsePacket> STREAM_CODEC =
            class_9139.method_56434(
                    class_9135.field_48547, BankConfirmResponsePacket::confirmed,
                    BankConfirmResponsePacket::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    /**
     * Nothing is done on the calling thread; server().execute hands the call to the server thread,
     * so handleBankConfirm sees the player and the decoded flag there rather than running on the
     * networking side.
     */
    public static void handle(BankConfirmResponsePacket msg, ServerPlayNetworking.Context context) {
        context.server().execute(() ->
                JalraLinMod.handleBankConfirm(context.player(), msg.confirmed())
        );
    }
}
