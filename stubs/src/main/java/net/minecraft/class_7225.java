// Stand-in for Minecraft's registry lookup (intermediary class_7225); the mod only passes class_7874 through.
package net.minecraft;

public interface class_7225 {
    interface class_7874 {
    }
}
