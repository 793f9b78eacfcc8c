/*
 * Backs the nested sub-action list inside each daily task row, with one
 * layout_daily_task_expand_item row per DailyDetailInfo in items showing its title and action
 * label. The owner fills items and calls setOnItemClickListener before the list is bound. Row
 * clicks then go through ExpandItemClickListener back to that listener with the tapped detail.
 */
package com.miritix.headline.mission.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.mission.response.DailyDetailInfo

class DailyTaskExpandRvAdapter(private val mContext: Context):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * DailyTaskRvAdapter fills this list directly, and a change shows only after
     * notifyDataSetChanged.
     */
    internal val items = ArrayList<DailyDetailInfo>()

    internal var listener:OnItemClickListener? = null

    interface OnItemClickListener{
        fun onItemClick(detail:DailyDetailInfo)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(mContext)
                .inflate(R.layout.layout_daily_task_expand_item, parent, false)

        return ExpandViewHolder(inflate)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       if(holder is ExpandViewHolder){
           // A click listener is attached only if a listener exists at bind time, and it captures
           // the position from that bind.
           if(listener!=null){
               holder.itemView.setOnClickListener(ExpandItemClickListener(this,position))
           }

           holder.contentTv?.text = items[position].title
           holder.actionTv?.text = items[position].actionTitle
           // Only actionStatus 1 selects the action label; any other value clears it.
           holder.actionTv?.isSelected = items[position].actionStatus == 1
       }
    }

    fun setOnItemClickListener(listener: OnItemClickListener){
        this.listener = listener
    }

    inner class ExpandViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        val contentTv = itemView.findViewById<TextView>(R.id.mExpandMissionContentTv)
        val actionTv = itemView.findViewById<TextView>(R.id.mExpandMissionActionTv)
    }
}
