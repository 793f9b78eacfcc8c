package com.miritix.headline.base.viewholder

/**
 * Adds nothing to BaseRvViewHolder; it exists only as a distinct type for ad rows.
 */
class BaseAdViewHolder<T> : BaseRvViewHolder<T>() {

}
