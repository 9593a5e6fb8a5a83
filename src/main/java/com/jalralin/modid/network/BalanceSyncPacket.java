/*
 * Wraps a single long balance as a payload with a fixed TYPE key and a codec that writes and reads
 * only that value, so the record can be rebuilt unchanged on the receiving side.
 */
package com.jalralin.modid.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record BalanceSyncPacket(long balance) implements class_8710 {
    public static final class_8710.class_9154<BalanceSyncPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("jalralin", "balance_sync"));

    public static final class_9139<ByteBuf, BalanceSyncPacket> STREAM_CODEC =
            class_9139.method_56434(
                    class_9135.field_48551, BalanceSyncPacket::balance,
                    BalanceSyncPacket::new
            );

    /**
     * Returns the shared static TYPE, so every instance reports the same key whatever its balance.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
