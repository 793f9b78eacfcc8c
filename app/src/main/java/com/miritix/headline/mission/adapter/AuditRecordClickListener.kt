/*
 * Handles a tap on a top-level audit record row by expanding or collapsing that log's child rows
 * in AuditRecordRvAdapter. It keeps the adapter's expanded flag and the see-more arrow's selected
 * state in step with the change.
 */
package com.miritix.headline.mission.adapter

import android.view.View
import android.widget.TextView
import com.miritix.headline.mission.response.ETaskLog
import com.chad.library.adapter.base.BaseViewHolder

internal class AuditRecordClickListener(private val adapter: AuditRecordRvAdapter,
                                        private val holder: BaseViewHolder,
                                        private val log:ETaskLog,
                                        private val clickToExpand:TextView):
        View.OnClickListener {
    override fun onClick(v: View?) {
        // The position is read at click time, not at bind time, because expanding or collapsing
        // earlier rows shifts the rows after them.
        val pos: Int = holder.adapterPosition
        if (log.isExpanded) {
            adapter.expanded = true
            clickToExpand.isSelected =false
            adapter.collapse(pos, false)

        } else {
            adapter.expanded = false
            clickToExpand.isSelected =true
            adapter.expand(pos, false)
        }
    }
}
