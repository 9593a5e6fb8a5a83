// Stand-in for Minecraft's saved data (intermediary class_18): state that the storage writes when marked dirty.
package net.minecraft;

public abstract class class_18 {
    boolean dirty;

    public void method_80() {
        dirty = true;
    }
}
