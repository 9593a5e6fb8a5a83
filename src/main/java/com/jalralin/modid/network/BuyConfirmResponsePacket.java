/*
 * Carries the player's answer to a buy prompt together with the listing id it refers to, and
 * passes both to JalraLinMod.handleBuyConfirm on the server thread.
 */
package com.jalralin.modid.network;

import com.jalralin.modid.JalraLinMod;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record BuyConfirmResponsePacket(boolean confirmed, int listingId) implements class_8710 {
    public static final class_8710.class_9154<BuyConfirmResponsePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("jalralin", "buy_confirm_response"));

    /**
     * The bytes carry no field names, only the order confirmed then listingId, so sender and
     * receiver must use this same codec for the values to land in the right fields.
     */
    public static final class_9139<ByteBuf, BuyConfirmResponsePacket> STREAM_CODEC =
            class_9139.method_56435(
                    class_9135.field_48547, BuyConfirmResponsePacket::confirmed,
                    class_9135.field_48550, BuyConfirmResponsePacket::listingId,
                    BuyConfirmResponsePacket::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    /**
     * Queues the call on the server thread via execute; listingId is forwarded exactly as decoded,
     * with no check here that it names an existing listing.
     */
    public static void handle(BuyConfirmResponsePacket msg, ServerPlayNetworking.Context context) {
        context.server().execute(() ->
                JalraLinMod.handleBuyConfirm(context.player(), msg.confirmed(), msg.listingId())
        );
    }
}
