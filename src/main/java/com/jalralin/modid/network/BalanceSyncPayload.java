package com.jalralin.modid.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Single long on the wire. The id "jalralin:balance_sync" must be registered the same way on
 * client and server.
 */
public record BalanceSyncPayload(long balance) implements class_8710 {
    public static final class_8710.class_9154<BalanceSyncPayload> ID =
        new class_8710.class_9154(class_2960.method_60655("jalralin", "balance_sync"));
    public static final class_9139<class_9129, BalanceSyncPayload> CODEC =
        class_9139.method_56434(class_9135.field_48551, BalanceSyncPayload::balance, BalanceSyncPayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
