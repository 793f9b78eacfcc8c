/*
 * Applies the same toggle as the icon listener to taps on the row's header layout: GONE becomes
 * VISIBLE with the arrow selected, and anything else becomes GONE.
 */
package com.miritix.headline.mission.adapter

import android.view.View

internal class PrimaryExpandClickListener(private val holder:DailyTaskRvAdapter.DailyTaskViewHolder): View.OnClickListener {
    override fun onClick(v: View?) {

        if (holder.expandRv.visibility == View.GONE) {
            holder.expandIcon.isSelected = true
            holder.expandRv.visibility = View.VISIBLE
        } else {
            holder.expandIcon.isSelected = false
            holder.expandRv.visibility = View.GONE
        }
    }
}
