/*
 * Reports a tap on a sublist row to the adapter's listener with the detail at the position from
 * bind time.
 */
package com.miritix.headline.mission.adapter

import android.view.View

internal class ExpandItemClickListener(private val adapter:DailyTaskExpandRvAdapter, private val position:Int):
        View.OnClickListener {
    override fun onClick(v: View?) {
       adapter.listener!!.onItemClick(adapter.items[position])
    }
}
