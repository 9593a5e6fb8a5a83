// Stand-in for Minecraft's command registry access (intermediary class_7157); the mod passes it through.
package net.minecraft;

public final class class_7157 {
}
