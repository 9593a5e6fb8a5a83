// Stand-in for Minecraft's window (intermediary class_1041): its size in GUI units.
package net.minecraft;

public final class class_1041 {
    public int method_4486() {
        return 427;
    }

    public int method_4502() {
        return 240;
    }
}
