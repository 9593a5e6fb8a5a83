// Stand-in for Minecraft's menu factory (intermediary class_1270): makes the server's menu for a player.
package net.minecraft;

public interface class_1270 {
    class_1703 createMenu(int syncId, class_1661 inventory, class_1657 player);
}
