// Stand-in for LitePal (org.litepal): runs a find off the calling thread.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import org.litepal.crud.callback.FindMultiCallback;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A pending query: listen() runs it in the background and hands the rows to the main thread. */
public class FindMultiExecutor<T> {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "litepal-async");
        t.setDaemon(true);
        return t;
    });

    private final Callable<List<T>> query;

    public FindMultiExecutor(Callable<List<T>> query) {
        this.query = query;
    }

    public void listen(final FindMultiCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        WORKER.execute(() -> {
            try {
                final List<T> rows = query.call();
                main.post(() -> callback.onFinish(rows));
            } catch (final Exception e) {
                // A failed query is raised on the main thread, like a synchronous find
                main.post(() -> {
                    throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
                });
            }
        });
    }
}
