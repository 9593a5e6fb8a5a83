// Stand-in for Minecraft's item list (intermediary class_1802): the three items the mod names, and a few more
// vanilla items that players can hold and trade.
package net.minecraft;

import java.util.List;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air");
    public static final class_1792 field_8107 = register("arrow");
    public static final class_1792 field_8407 = register("paper");

    static {
        for (String id : List.of("stone", "dirt", "cobblestone", "oak_log", "oak_planks", "coal", "iron_ingot",
                "gold_ingot", "diamond", "emerald", "redstone", "wheat", "bread", "apple", "string", "leather")) {
            register(id);
        }
    }

    private class_1802() {
    }

    private static class_1792 register(String path) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", path), new class_1792());
    }
}
