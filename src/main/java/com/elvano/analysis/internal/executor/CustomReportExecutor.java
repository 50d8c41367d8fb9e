/*
 * Queues reports onto one daemon thread, so tasks run one at a time in the order they were
 * submitted.
 */
package com.elvano.analysis.internal.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the custom reports one after another on one background thread.
 */
public class CustomReportExecutor implements Executor {

    /**
     * The daemon flag keeps this thread from holding the process open. If a task throws, the
     * executor starts a new thread and later tasks still run.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "analysis-custom-report");
            thread.setDaemon(true);
            return thread;
        }
    });

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
