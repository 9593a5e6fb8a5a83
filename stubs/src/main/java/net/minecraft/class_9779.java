// Stand-in for Minecraft's render tick counter (intermediary class_9779); the mod ignores it.
package net.minecraft;

public interface class_9779 {
}
