/*
 * Shows the sub-tasks of one mission section as a vertical list of rows, each with a title and an
 * action label. The owner fills the public missions list and then notifies the adapter. A listener
 * registered through setOnItemClickListener receives the MissionExpandInfo of the tapped row.
 * MissionRvAdapter creates one of these per bound section and registers itself as the listener.
 */
package com.miritix.headline.mission.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.mission.response.MissionExpandInfo

class MissionExpandRvAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read directly by getItemCount and onBindViewHolder, so callers must notify the adapter after
     * adding to it.
     */
    val missions = ArrayList<MissionExpandInfo>()
    private var itemClickListener: OnExpandItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context).inflate(R.layout.layout_mission_expanded_item, parent, false)
        return MissionExpandViewHolder(inflater)
    }

    override fun getItemCount(): Int = missions.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MissionExpandViewHolder) {
            // The click handler is attached only while binding, so a listener set after a row is
            // bound reaches that row only when it is bound again.
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener {
                    itemClickListener!!.onItemClick(missions[position])
                }
            }
            // With ?. an id missing from the inflated layout just leaves that text unset instead
            // of throwing.
            holder.titleTv?.text = missions[position].title
            holder.actionTv?.text = missions[position].actionTitle
        }
    }

    inner class MissionExpandViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTv: TextView? = itemView.findViewById(R.id.mMissionExpandTitleTv)
        val actionTv: TextView? = itemView.findViewById(R.id.mMissionExpandActionTv)
    }

    fun setOnItemClickListener(listener: OnExpandItemClickListener) {
        this.itemClickListener = listener
    }

    interface OnExpandItemClickListener {
        fun onItemClick(info: MissionExpandInfo)
    }
}
