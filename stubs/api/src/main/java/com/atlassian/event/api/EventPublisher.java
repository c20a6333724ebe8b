// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.event.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Delivers events to the @EventListener methods of the registered objects. */
public class EventPublisher {
    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    public EventPublisher() {
    }

    public void register(Object listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(Object listener) {
        listeners.remove(listener);
    }

    /**
     * Calls, on every registered object, every public @EventListener method with one parameter
     * whose type accepts the event. A listener's failure is logged and delivery goes on.
     */
    public void publish(Object event) {
        if (event == null) {
            return;
        }
        for (Object listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(listener, event);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        System.err.println("listener " + method + " failed: " + cause);
                    } catch (IllegalAccessException e) {
                        System.err.println("cannot call listener " + method + ": " + e);
                    }
                }
            }
        }
    }
}
