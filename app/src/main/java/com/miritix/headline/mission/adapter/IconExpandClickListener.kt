/*
 * Toggles a daily task row's nested list when the arrow icon is tapped: GONE becomes VISIBLE with
 * the icon selected, and any other visibility becomes GONE with the icon cleared.
 */
package com.miritix.headline.mission.adapter

import android.view.View

internal class IconExpandClickListener(private val holder:DailyTaskRvAdapter.DailyTaskViewHolder): View.OnClickListener {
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
