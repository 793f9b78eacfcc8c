package com.miritix.headline.startup

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Start-up work off the main thread: init() makes the worker pool, execute() hands it a task.
 */
object AppInitializer {

    private var executor: ExecutorService? = null

    @JvmStatic
    @Synchronized
    fun init() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(2)
        }
    }

    @JvmStatic
    fun execute(task: Runnable) {
        // Makes the pool on first use, so execute works even when init was never called
        // beforehand.
        init()
        executor!!.execute(task)
    }
}
