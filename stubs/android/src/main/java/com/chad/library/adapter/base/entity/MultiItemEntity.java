// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base): a row that names its view type.
package com.chad.library.adapter.base.entity;

/** A list item that tells a multi-type adapter which layout it uses. */
public interface MultiItemEntity {
    int getItemType();
}
