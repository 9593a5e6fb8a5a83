// Stand-in for Minecraft's feature set (intermediary class_7699); the mod passes none.
package net.minecraft;

public final class class_7699 {
}
