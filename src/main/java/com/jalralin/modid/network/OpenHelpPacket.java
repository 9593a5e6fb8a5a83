/*
 * Carries one text string under the open_help key; the codec writes only that string, so all of
 * the help content must be built into it before the packet is created.
 */
package com.jalralin.modid.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record OpenHelpPacket(String text) implements class_8710 {
    public static final class_8710.class_9154<OpenHelpPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("jalralin", "open_help"));

    public static final class_9139<ByteBuf, OpenHelpPacket> STREAM_CODEC =
            class_9139.method_56434(
                    class_9135.field_48554, OpenHelpPacket::text,
                    OpenHelpPacket::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
