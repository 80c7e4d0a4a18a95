// Stand-in for Bukkit's HandlerList (see stubs/pom.xml): one list of the @EventHandler methods of
// all registered listeners, kept in EventPriority order.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HandlerList {

    private record Handler(Listener listener, Method method, EventHandler info) {}

    private static final List<Handler> HANDLERS = new CopyOnWriteArrayList<>();

    /** Stand-in's own: what PluginManager.registerEvents adds. */
    public static void register(Listener listener) {
        // Only public methods are found; Bukkit also registers the class's own non-public
        // @EventHandler methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info == null || method.getParameterCount() != 1) continue;
            method.setAccessible(true);
            HANDLERS.add(new Handler(listener, method, info));
        }
        HANDLERS.sort(Comparator.comparing(handler -> handler.info().priority()));
    }

    /** Stand-in's own: what PluginManager.callEvent runs. */
    public static void call(Event event) {
        for (Handler handler : HANDLERS) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // A failing handler ends the call for all later handlers; Bukkit logs the failure
                // and goes on.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
            }
        }
    }

    public static void unregisterAll(Listener listener) {
        HANDLERS.removeIf(handler -> handler.listener() == listener);
    }

    public static void unregisterAll() {
        HANDLERS.clear();
    }
}
