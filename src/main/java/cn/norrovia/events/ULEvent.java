/*
 * Carries one dispatch's type and data; the stop flag tells the dispatcher to end its loop.
 */
package cn.norrovia.events;

/**
 * One dispatch of ULEventDispatcher: the event's type and data, handed to each listener in turn.
 */
public class ULEvent {
    public String type;
    public Object data;
    /**
     * ULEventDispatcher checks this after each listener returns.
     */
    boolean isStopped = false;

    /**
     * The listeners after the current one are not called, and dispatchEventWith returns true.
     */
    public void stopImmediatePropagation() {
        isStopped = true;
    }

    public interface EventCallBack {
        void callEvent(ULEvent event);
    }
}
