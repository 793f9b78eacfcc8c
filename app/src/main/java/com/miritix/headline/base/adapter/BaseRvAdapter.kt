/*
 * Base RecyclerView adapter holding a private item list and an optional click listener; subclasses
 * supply binding, and either setter replaces the listener, setListener also accepting null.
 */
package com.miritix.headline.base.adapter

import android.support.v7.widget.RecyclerView
import com.miritix.headline.base.OnItemClickListener
import com.miritix.headline.base.viewholder.BaseRvViewHolder

abstract class BaseRvAdapter<T> : RecyclerView.Adapter<BaseRvViewHolder<T>>() {

    private val items : ArrayList<T> = arrayListOf()

    private var onItemClickListener : OnItemClickListener<T>? = null

    protected fun setListener(listener: OnItemClickListener<T>?) {
        this.onItemClickListener = listener
    }

    fun setOnItemClickListener(listener: OnItemClickListener<T>) {
        this.onItemClickListener = listener
    }


}
