// Stand-in for Fabric API's event: listeners in registration order, called together through the invoker.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private final List<T> listeners = new ArrayList<>();

    Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    /** One listener that calls every registered one. */
    @SuppressWarnings("unchecked")
    public T invoker() {
        return invokerFactory.apply(listeners.toArray((T[]) Array.newInstance(type, 0)));
    }

    /** Drops every listener; the host does this before it starts the mod again in the same process. */
    void clear() {
        listeners.clear();
    }
}
