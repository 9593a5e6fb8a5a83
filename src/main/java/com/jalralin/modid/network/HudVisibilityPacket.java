/*
 * Carries one boolean flag named hidden under the hud_visibility key; the codec writes just that
 * flag, so a decoded packet equals the one that was sent.
 */
package com.jalralin.modid.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record HudVisibilityPacket(boolean hidden) implements class_8710 {
    public static final class_8710.class_9154<HudVisibilityPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("jalralin", "hud_visibility"));

    public static final class_9139<ByteBuf, HudVisibilityPacket> STREAM_CODEC =
            class_9139.method_56434(
                    class_9135.field_48547, HudVisibilityPacket::hidden,
                    HudVisibilityPacket::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
