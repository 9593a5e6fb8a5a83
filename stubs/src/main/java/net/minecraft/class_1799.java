// Stand-in for Minecraft's item stack (intermediary class_1799): an item, a count and the two data components
// the mod sets (custom name and lore), saved to NBT with its id, count and components.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    public boolean method_7960() {
        return item == class_1802.field_8162 || count <= 0;
    }

    /** The custom name when set, else the item's name. */
    public class_2561 method_7964() {
        class_2561 custom = method_58694(class_9334.field_49631);
        return custom != null ? custom : item.method_7864(this);
    }

    public class_1799 method_7972() {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public void method_7934(int amount) {
        count -= amount;
    }

    /**
     * Every stack holds up to 64 here, unlike Minecraft, where the limit comes from the item and
     * its components (16 for ender pearls, 1 for tools).
     */
    public int method_7914() {
        return 64;
    }

    public <T> void method_57379(class_9331<T> type, T value) {
        components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<T> type) {
        // Only components set through method_57379 are found in this stub; Minecraft also returns
        // the item's default components, so a stack's default max stack size is not null there.
        return (T) components.get(type);
    }

    /** Same item and same components. */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && (a.method_7960() || a.components.equals(b.components));
    }

    /** Saves id, count and components; the names and lore lines are stored as their English text. */
    public class_2520 method_57358(class_7225.class_7874 registries) {
        class_2487 tag = new class_2487();
        tag.method_10582("id", class_7923.field_41178.method_10221(item).toString());
        tag.method_10569("count", count);
        class_2561 name = method_58694(class_9334.field_49631);
        if (name != null) {
            tag.method_10582("custom_name", name.getString());
        }
        class_9290 lore = method_58694(class_9334.field_49632);
        if (lore != null) {
            class_2499 lines = new class_2499();
            for (class_2561 line : lore.lines()) {
                class_2487 entry = new class_2487();
                entry.method_10582("text", line.getString());
                lines.add(entry);
            }
            tag.method_10566("lore", lines);
        }
        return tag;
    }

    /** Reads a saved stack; an unknown item gives the empty stack. */
    public static class_1799 method_57359(class_7225.class_7874 registries, class_2487 tag) {
        class_1792 item = class_7923.field_41178.method_17966(class_2960.method_60654(tag.method_10558("id").orElse(""))).orElse(class_1802.field_8162);
        class_1799 stack = new class_1799(item, tag.method_10550("count").orElse(0));
        if (tag.method_10541().contains("custom_name")) {
            stack.method_57379(class_9334.field_49631, class_2561.method_43470(tag.method_10558("custom_name").orElse("")));
        }
        if (tag.method_10541().contains("lore")) {
            class_2499 lines = tag.method_10554("lore").orElseThrow();
            List<class_2561> lore = new ArrayList<>();
            for (int i = 0; i < lines.size(); i++) {
                lore.add(class_2561.method_43470(lines.method_10602(i).orElseThrow().method_10558("text").orElse("")));
            }
            stack.method_57379(class_9334.field_49632, new class_9290(lore));
        }
        return stack.method_7960() ? field_8037 : stack;
    }

    @Override
    public String toString() {
        // This stub prints the name before the count, as "Iron Ingot x3"; Minecraft prints the
        // count first, then the item's id.
        return method_7960() ? "empty" : method_7964().getString() + " x" + count;
    }
}
