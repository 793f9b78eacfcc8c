// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base): an item with child rows.
package com.chad.library.adapter.base.entity;

import java.util.List;

/** A group item whose children an adapter can expand under it or collapse. */
public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    /** Nesting depth, 0 for a top-level group. */
    int getLevel();
}
