/*
 * A process-wide singleton turns each trigger's date into a delay on a single-thread scheduled
 * executor. It keeps the resulting future under the trigger's name so that cancel can find it
 * later. Both methods lock the instance, because they share the future map.
 */
package cn.norrovia.utils.timer.schedule;

import cn.norrovia.utils.timer.trigger.Trigger;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs each scheduled trigger's job once at the trigger's date, on one worker thread.
 */
public class ScheduledManager {
    private static final ScheduledManager instance = new ScheduledManager();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Entries leave this map only through cancel; a job that has run keeps its entry until its
     * name is cancelled or scheduled again.
     */
    private final HashMap<String, ScheduledFuture<?>> futureMap = new HashMap<>();

    public static ScheduledManager getInstance() {
        return instance;
    }

    public synchronized void schedule(final Trigger trigger) {
        // The delay is measured from the clock at scheduling time, e.g. a date 100 ms ahead gives
        // 100; a past date gives a negative value, which is clamped to 0 so the job runs once the
        // worker is free.
        long delay = trigger.getDate().getTime() - System.currentTimeMillis();
        futureMap.put(trigger.getName(), executor.schedule(new Runnable() {
            @Override
            public void run() {
                trigger.getJob().execute(trigger);
            }
        }, Math.max(0, delay), TimeUnit.MILLISECONDS));
    }

    /**
     * The trigger scheduled last under this name does not run, unless it has started already.
     */
    public synchronized void cancel(String name) {
        ScheduledFuture<?> future = futureMap.remove(name);
        if (future != null) {
            // With false, a job that has already started is left to finish and its thread is not
            // interrupted.
            future.cancel(false);
        }
    }
}
