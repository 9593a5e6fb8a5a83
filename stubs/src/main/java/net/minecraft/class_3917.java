// Stand-in for Minecraft's menu type (intermediary class_3917): builds the client's copy of a menu.
package net.minecraft;

public final class class_3917<T extends class_1703> {
    private final class_3918<T> factory;

    public class_3917(class_3918<T> factory, class_7699 features) {
        this.factory = factory;
    }

    /** Creates a menu of this type for the client's player. */
    public T create(int syncId, class_1661 inventory) {
        return factory.create(syncId, inventory);
    }

    public interface class_3918<T extends class_1703> {
        T create(int syncId, class_1661 inventory);
    }
}
