/*
 * Carries the player's yes or no answer to a sell prompt and forwards it to
 * JalraLinMod.handleSellConfirm. Unlike the buy response it carries no listing id, only the
 * boolean.
 */
package com.jalralin.modid.network;

import com.jalralin.modid.JalraLinMod;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SellConfirmResponsePacket(boolean confirmed) implements class_8710 {
    public static final class_8710.class_9154<SellConfirmResponsePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("jalralin", "sell_confirm_response"));

    public static final class_9139<ByteBuf, SellConfirmResponsePacket> STREAM_CODEC =
            class_9139.method_56434(
                    class_9135.field_48547, SellConfirmResponsePacket::confirmed,
                    SellConfirmResponsePacket::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    /**
     * Queues the call on the server thread with execute, passing the sending player taken from the
     * context together with the decoded flag.
     */
    public static void handle(SellConfirmResponsePacket msg, ServerPlayNetworking.Context context) {
        context.server().execute(() ->
                JalraLinMod.handleSellConfirm(context.player(), msg.confirmed())
        );
    }
}
