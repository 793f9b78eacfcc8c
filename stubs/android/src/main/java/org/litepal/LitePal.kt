// Stand-in for LitePal (org.litepal): the entry point, over android.database.sqlite.
package org.litepal

import android.content.Context
import org.litepal.crud.LocalStore
import org.litepal.crud.async.FindMultiExecutor
import java.util.concurrent.Callable

/** Static-style LitePal calls; an object so the Kotlin extensions can hang off it. */
object LitePal {

    /** Remembers the context; the database is opened from assets/litepal.xml on first use. */
    @JvmStatic
    fun initialize(context: Context) {
        LocalStore.initialize(context)
    }

    /** Every row of the class's table, or only the rows with the given ids. */
    @JvmStatic
    fun <T> findAll(modelClass: Class<T>, vararg ids: Long): List<T> =
        LocalStore.findAll(modelClass, *ids)

    /** The same query, run off the calling thread once listened to. */
    @JvmStatic
    fun <T> findAllAsync(modelClass: Class<T>, vararg ids: Long): FindMultiExecutor<T> =
        FindMultiExecutor(Callable { findAll(modelClass, *ids) })
}
