// Stand-in for Minecraft's inventory (intermediary class_1263): numbered stack slots.
package net.minecraft;

public interface class_1263 {
    class_1799 method_5438(int slot);

    void method_5447(int slot, class_1799 stack);

    int method_5439();

    /** The most items one slot holds. */
    default int method_5444() {
        return 64;
    }
}
