/*
 * Runs callbacks once a countdown of server ticks runs out. schedule adds a task to one static
 * concurrent queue. Each tick, onServerTick counts every task down and removes the ones that are
 * due. It then runs them, logging any exception so that one failing task does not stop the others.
 */
package com.example.magicalcharacters;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Tiny server tick scheduler that runs tasks after a given number of ticks. */
public class DelayedTaskManager {
    private static final ConcurrentLinkedQueue<Task> tasks = new ConcurrentLinkedQueue<>();

    private static class Task {
        int delay;
        final Runnable runnable;
        Task(int delay, Runnable runnable) { this.delay = delay; this.runnable = runnable; }
    }

    public static void schedule(int delayTicks, Runnable runnable) {
        tasks.add(new Task(delayTicks, runnable));
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        List<Task> toRun = new ArrayList<>();
        for (Task task : tasks) {
            task.delay--;
            // Decrementing before the check means delay 1 runs on the first tick after scheduling,
            // and delay 0 or a negative delay also runs then.
            if (task.delay <= 0) toRun.add(task);
        }
        // Tasks are removed before any of them run, so a task that schedules another only adds it
        // for later ticks.
        tasks.removeAll(toRun);
        for (Task task : toRun) {
            try { task.runnable.run(); }
            catch (Exception e) {
                System.err.println("[Magical Characters] Delayed task failed: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
