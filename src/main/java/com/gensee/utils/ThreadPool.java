/*
 * Lazily created singleton around a cached thread pool: execute hands each Runnable to an idle
 * thread or starts a new one, with no upper limit.
 */
package com.gensee.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static ThreadPool ins;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized ThreadPool getInstance() {
        if (ins == null) {
            ins = new ThreadPool();
        }
        return ins;
    }

    public void execute(Runnable r) {
        executor.execute(r);
    }
}
