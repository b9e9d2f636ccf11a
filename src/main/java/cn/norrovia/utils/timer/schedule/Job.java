/*
 * A single callback that is handed the trigger that fired, so one job shared by several triggers
 * can tell them apart.
 */
package cn.norrovia.utils.timer.schedule;

import cn.norrovia.utils.timer.trigger.Trigger;

/**
 * The work a trigger starts, run on ScheduledManager's worker thread.
 */
public interface Job {
    void execute(Trigger trigger);
}
