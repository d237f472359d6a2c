package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/** Stand-in for the Paper API (not Paper itself): only the members TalriVex calls. */
public final class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) { }

    private final List<Handler> handlers = new ArrayList<>();
    private final Set<String> enabled = new HashSet<>();

    /** Registers every @EventHandler method of the listener; handlers run in priority order. */
    public synchronized void registerEvents(Listener listener, Plugin plugin) {
        // Only public handler methods are found here, and the plug-in need not be enabled; Bukkit
        // also registers non-public handlers and refuses listeners from a plug-in that is not
        // enabled.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            handlers.add(new Handler(plugin, listener, m, h.priority()));
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /** As on a server, a handler that throws is logged and the other handlers still run. */
    public void callEvent(Event event) {
        List<Handler> copy;
        synchronized (this) { copy = List.copyOf(handlers); }
        for (Handler h : copy) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e instanceof InvocationTargetException ite ? ite.getCause() : e;
                h.plugin().getLogger().log(Level.SEVERE, "Could not pass event "
                        + event.getClass().getSimpleName() + " to " + h.plugin().getName(), cause);
            }
        }
    }

    public synchronized void unregisterAll() { handlers.clear(); }

    /**
     * True only for names last passed to setEnabled with true, whereas Bukkit asks the loaded
     * plug-in itself.
     */
    public synchronized boolean isPluginEnabled(String name) { return enabled.contains(name); }

    public synchronized void setEnabled(String name, boolean on) {
        if (on) enabled.add(name); else enabled.remove(name);
    }
}
