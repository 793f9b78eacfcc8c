/*
 * An empty abstract RecyclerView holder, generic over item type, that only subclasses can
 * construct.
 */
package com.miritix.headline.base.viewholder

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BaseRvViewHolder<T> protected constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

}
