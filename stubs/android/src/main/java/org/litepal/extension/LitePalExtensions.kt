// Stand-in for LitePal's Kotlin extensions (org.litepal.extension): reified forms of the finds.
package org.litepal.extension

import org.litepal.LitePal
import org.litepal.crud.async.FindMultiExecutor

/** LitePal.findAll<T>(ids) for LitePal.findAll(T::class.java, ids). */
inline fun <reified T> LitePal.findAll(vararg id: Long): List<T> = findAll(T::class.java, *id)

/** LitePal.findAllAsync<T>(ids) for LitePal.findAllAsync(T::class.java, ids). */
inline fun <reified T> LitePal.findAllAsync(vararg id: Long): FindMultiExecutor<T> =
    findAllAsync(T::class.java, *id)
