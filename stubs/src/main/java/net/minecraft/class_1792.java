// Stand-in for Minecraft's item (intermediary class_1792). Every item stacks to 64 and is named from its id,
// minecraft:iron_ingot as "Iron Ingot".
package net.minecraft;

public class class_1792 {
    public class_1799 method_7854() {
        return new class_1799(this);
    }

    public class_2561 method_7864(class_1799 stack) {
        class_2960 id = class_7923.field_41178.method_10221(this);
        StringBuilder name = new StringBuilder();
        for (String word : id.path().split("_")) {
            name.append(name.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return class_2561.method_43470(name.toString());
    }
}
