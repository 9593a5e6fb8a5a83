/*
 * Carries the details of a bank confirmation prompt: an action string, item name, requested and
 * accepted counts, price, total and tax percent. The codec is a hand-written writer and reader
 * pair that moves each field in declaration order, and nothing is derived, so total is sent as
 * given rather than recomputed from price.
 */
package com.jalralin.modid.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record OpenBankConfirmPacket(
        String action,
        String itemName,
        int requested,
        int accepted,
        long price,
        long total,
        int taxPercent
) implements class_8710 {
    public static final class_8710.class_9154<OpenBankConfirmPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("jalralin", "open_bank_confirm"));

    /**
     * Writer and reader must stay in step: both go action, itemName, requested, accepted, price,
     * total, taxPercent, and the reader depends on Java evaluating constructor arguments left to
     * right to pick them up in that order.
     */
    public static final class_9139<ByteBuf, OpenBankConfirmPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, pkt) -> {
                class_9135.field_48554.encode(buf, pkt.action());
                class_9135.field_48554.encode(buf, pkt.itemName());
                class_9135.field_48550.encode(buf, pkt.requested());
                class_9135.field_48550.encode(buf, pkt.accepted());
                class_9135.field_48551.encode(buf, pkt.price());
                class_9135.field_48551.encode(buf, pkt.total());
                class_9135.field_48550.encode(buf, pkt.taxPercent());
            },
            buf -> new OpenBankConfirmPacket(
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48550.decode(buf),
                    class_9135.field_48550.decode(buf),
                    class_9135.field_48551.decode(buf),
                    class_9135.field_48551.decode(buf),
                    class_9135.field_48550.decode(buf)
            )
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
