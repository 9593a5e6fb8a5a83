// Stand-in for Minecraft's slot action type (intermediary class_1713): a plain click or a shift-click.
package net.minecraft;

public enum class_1713 {
    field_7790,
    field_7794
}
