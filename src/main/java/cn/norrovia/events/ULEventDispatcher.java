/*
 * Keeps one priority-sorted listener list per event type. Each dispatch is delivered synchronously
 * on the caller's thread and ends at the first listener that stops the event.
 */
package cn.norrovia.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Carries commands between the game and the SDK's modules. Listeners of one type run by priority,
 * higher first, and in the order they were added within one priority.
 */
public class ULEventDispatcher {
    private static final ULEventDispatcher instance = new ULEventDispatcher();

    /**
     * Maps a type to its listeners, kept sorted by descending priority and guarded by this
     * instance's lock.
     */
    private final HashMap<String, List<Listener>> listenerMap = new HashMap<>();

    private static class Listener {
        final int priority;
        final ULEvent.EventCallBack callBack;

        Listener(int priority, ULEvent.EventCallBack callBack) {
            this.priority = priority;
            this.callBack = callBack;
        }
    }

    public static ULEventDispatcher getInstance() {
        return instance;
    }

    public synchronized void addEventListener(String type, int priority, ULEvent.EventCallBack callBack) {
        List<Listener> listeners = listenerMap.get(type);
        if (listeners == null) {
            listeners = new ArrayList<>();
            listenerMap.put(type, listeners);
        }
        int index = 0;
        // Skips every listener of equal or higher priority, so a new listener goes after its
        // peers. With priorities [5, -1, -1], adding 0 lands at index 1 and adding -1 goes at the
        // end.
        while (index < listeners.size() && listeners.get(index).priority >= priority) {
            index++;
        }
        listeners.add(index, new Listener(priority, callBack));
    }

    /**
     * Returns true only when a listener stopped the event, that is when one took it.
     */
    public boolean dispatchEventWith(String type, Object data) {
        List<Listener> listeners;
        synchronized (this) {
            // Taking a copy under the lock lets listeners add new listeners while the loop runs;
            // those join only later dispatches. An unknown type yields an empty list and a false
            // return.
            listeners = listenerMap.containsKey(type) ? new ArrayList<>(listenerMap.get(type)) : new ArrayList<Listener>();
        }
        ULEvent event = new ULEvent();
        event.type = type;
        event.data = data;
        for (Listener listener : listeners) {
            // Runs outside the lock, so a listener may dispatch other events, as the router does.
            listener.callBack.callEvent(event);
            if (event.isStopped) {
                return true;
            }
        }
        return false;
    }
}
