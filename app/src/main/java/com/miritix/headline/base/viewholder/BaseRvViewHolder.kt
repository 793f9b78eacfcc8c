package com.miritix.headline.base.viewholder

import android.support.v7.widget.RecyclerView

/**
 * Passing null to RecyclerView.ViewHolder makes its constructor throw, so this class can only be
 * subclassed and never built as it stands.
 */
abstract class BaseRvViewHolder<T> protected constructor() : RecyclerView.ViewHolder(null) {

}
