/*
 * A generic RecyclerView holder type that adds nothing to its base class.
 */
package com.miritix.headline.base.viewholder

import android.view.View

class BaseAdViewHolder<T>(itemView: View) : BaseRvViewHolder<T>(itemView) {

}
