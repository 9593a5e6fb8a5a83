// Stand-in for Minecraft's data component type (intermediary class_9331): a key for a stack's component.
package net.minecraft;

public final class class_9331<T> {
}
