/*
 * Carries a single string under id jalralin:open_help; both sides must register this id with the
 * same codec for the text to arrive.
 */
package com.jalralin.modid.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record OpenHelpPayload(String text) implements class_8710 {
    public static final class_8710.class_9154<OpenHelpPayload> ID =
        new class_8710.class_9154(class_2960.method_60655("jalralin", "open_help"));
    public static final class_9139<class_9129, OpenHelpPayload> CODEC =
        class_9139.method_56434(class_9135.field_48554, OpenHelpPayload::text, OpenHelpPayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
