// Stand-in for Minecraft's wrapped line of text (intermediary class_5481), as the font's word wrap returns it.
package net.minecraft;

public record class_5481(String text) {
}
