/*
 * A Trigger with no behaviour of its own; the single run comes from ScheduledManager, which
 * schedules every trigger once.
 */
package cn.norrovia.utils.timer.trigger;

import cn.norrovia.utils.timer.schedule.Job;

import java.util.Date;

/**
 * Fires once, at its date.
 */
public class SimpleTrigger extends Trigger {
    public SimpleTrigger(String name, Date date, Job job) {
        super(name, date, job);
    }
}
