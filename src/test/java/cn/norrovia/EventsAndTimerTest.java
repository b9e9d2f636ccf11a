/*
 * Checks two singletons with plain JUnit: the event dispatcher's ordering and stop rule, and
 * ScheduledManager's cancel. The listeners append "name:data" to one shared list, so the order of
 * calls can be compared as a whole list.
 */
package cn.norrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.timer.schedule.Job;
import cn.norrovia.utils.timer.schedule.ScheduledManager;
import cn.norrovia.utils.timer.trigger.SimpleTrigger;
import cn.norrovia.utils.timer.trigger.Trigger;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class EventsAndTimerTest {
    /**
     * An instance field, so each test method starts with its own empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private ULEvent.EventCallBack listener(final String name, final boolean takes) {
        return new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                calls.add(name + ":" + event.data);
                if (takes) {
                    // Stops later listeners for this dispatch; the dispatcher then returns true,
                    // as the second dispatch asserts.
                    event.stopImmediatePropagation();
                }
            }
        };
    }

    @Test
    public void listenersRunByPriorityThenInOrderUntilOneTakesTheEvent() {
        ULEventDispatcher dispatcher = ULEventDispatcher.getInstance();
        dispatcher.addEventListener("orderTest", 0, listener("first", false));
        dispatcher.addEventListener("orderTest", 5, listener("high", false));
        dispatcher.addEventListener("orderTest", 0, listener("second", false));
        // Priority 5 runs before 0, and equal priorities run in the order they were added; false
        // means no listener stopped the event.
        assertFalse(dispatcher.dispatchEventWith("orderTest", 1));
        assertEquals(Arrays.asList("high:1", "first:1", "second:1"), calls);

        calls.clear();
        // Priority 1 falls between "high" and the two 0 listeners, so once "taker" stops the
        // event, "first" and "second" never hear data 2.
        dispatcher.addEventListener("orderTest", 1, listener("taker", true));
        assertTrue(dispatcher.dispatchEventWith("orderTest", 2));
        assertEquals(Arrays.asList("high:2", "taker:2"), calls);
        // An event type with no listeners also gives false.
        assertFalse(dispatcher.dispatchEventWith("nobodyListens", 3));
    }

    @Test
    public void aCancelledTriggerNeverRuns() throws Exception {
        final AtomicInteger cancelledRuns = new AtomicInteger();
        final CountDownLatch laterRan = new CountDownLatch(1);
        // One clock reading for both dates keeps their 200 ms gap fixed, however long the
        // scheduling calls take.
        long now = System.currentTimeMillis();
        ScheduledManager.getInstance().schedule(new SimpleTrigger("cancelled", new Date(now + 100), new Job() {
            @Override
            public void execute(Trigger trigger) {
                cancelledRuns.incrementAndGet();
            }
        }));
        ScheduledManager.getInstance().schedule(new SimpleTrigger("later", new Date(now + 300), new Job() {
            @Override
            public void execute(Trigger trigger) {
                laterRan.countDown();
            }
        }));
        // The cancel comes right after scheduling, long before the 100 ms are up. Because the
        // single worker runs jobs in date order, the cancelled job would have run before "later"
        // if it were still scheduled.
        ScheduledManager.getInstance().cancel("cancelled");
        assertTrue(laterRan.await(2, TimeUnit.SECONDS));
        assertEquals(0, cancelledRuns.get());
    }
}
