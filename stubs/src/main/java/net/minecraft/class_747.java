// Stand-in for Minecraft's named menu factory (intermediary class_747): a menu factory and the menu's title.
package net.minecraft;

public record class_747(class_1270 factory, class_2561 title) {
}
