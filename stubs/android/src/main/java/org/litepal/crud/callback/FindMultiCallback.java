// Stand-in for LitePal (org.litepal): the callback of an asynchronous find.
package org.litepal.crud.callback;

import java.util.List;

/** Receives the rows of a finished query, on the main thread. */
public interface FindMultiCallback<T> {
    void onFinish(List<T> list);
}
