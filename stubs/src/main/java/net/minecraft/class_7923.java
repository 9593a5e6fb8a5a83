// Stand-in for Minecraft's built-in registries (intermediary class_7923): items and menu types.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_1792> field_41178 = new class_2378<>();
    public static final class_2378<class_3917<?>> field_41187 = new class_2378<>();

    static {
        // Like the game's bootstrap: the vanilla items exist as soon as the registries do.
        try {
            Class.forName("net.minecraft.class_1802");
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private class_7923() {
    }
}
