package com.dalvovik.eradmicroimage;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Lets the worker threads that a test's screens started (requests, downloads, frame writers: the
 * unnamed "Thread-N" ones) end before the next test starts, so that none of them answers into the
 * next test's Android or uses the viewer's native image state beside it. Surefire's listener.
 */
public class WorkersDone extends RunListener {
    static boolean anyAlive() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.isAlive() && t.getName().matches("Thread-\\d+"));
    }

    @Override
    public void testFinished(Description test) throws InterruptedException {
        for (int i = 0; i < 600 && anyAlive(); i++) {
            Thread.sleep(50);
        }
    }
}
