// Stand-in for Minecraft's menu screen registry (intermediary class_3929): which screen shows each menu type.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_3929 {
    private static final Map<class_3917<?>, class_3930<?, ?>> PROVIDERS = new HashMap<>();

    private class_3929() {
    }

    public static <M extends class_1703, U extends class_465<M>> void method_17542(class_3917<M> type, class_3930<M, U> provider) {
        PROVIDERS.put(type, provider);
    }

    /** The screen for a menu of that type, or null when none is registered. */
    @SuppressWarnings("unchecked")
    public static <M extends class_1703> class_465<M> create(class_3917<M> type, M menu, class_1661 inventory, class_2561 title) {
        class_3930<M, ?> provider = (class_3930<M, ?>) PROVIDERS.get(type);
        return provider == null ? null : provider.create(menu, inventory, title);
    }

    public interface class_3930<M extends class_1703, U extends class_465<M>> {
        U create(M menu, class_1661 inventory, class_2561 title);
    }
}
