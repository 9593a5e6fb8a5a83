// Stand-in for Minecraft's render layer (intermediary class_1921); nothing is rendered.
package net.minecraft;

public final class class_1921 {
    public static class_1921 method_62277(class_2960 texture) {
        return new class_1921();
    }
}
