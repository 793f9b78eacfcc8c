/*
 * Builds the list of mission sections, each row showing a cover image, a title and a collapsible
 * nested list of sub-tasks. Every bind creates a fresh MissionExpandRvAdapter, copies that
 * section's info entries into it and registers this adapter as its click listener. Taps on any
 * sub-task therefore arrive in onItemClick(MissionExpandInfo) here, which maps the sub-task's
 * actionType to starting an activity or opening a URL. Expanding a section notifies the optional
 * OnScrollToBottomListener, and the separate OnItemClickListener receives taps on a row's itemView
 * together with its holder.
 */
package com.miritix.headline.mission.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.invite.activity.InviteActivity
import com.miritix.headline.main.activity.MainActivity
import com.miritix.headline.mission.activity.LuckyWheelActivity
import com.miritix.headline.mission.activity.PrivateTaskActivity
import com.miritix.headline.mission.response.MissionExpandInfo
import com.miritix.headline.mission.response.MissionInfo
import com.miritix.headline.userDetail.activity.EditUserInfoActivity
import com.miritix.headline.util.JumpType
import com.miritix.headline.util.SpUtils
import com.miritix.headline.util.UrlOpener
import com.bumptech.glide.Glide

class MissionRvAdapter(private val context: Context)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), MissionExpandRvAdapter.OnExpandItemClickListener {

    /**
     * Sections to display; getItemCount reads its size directly, so the caller must notify the
     * adapter after changing it.
     */
    val items = ArrayList<MissionInfo>()
    private var itemClickListener: OnItemClickListener? = null
    private var scrollListener: OnScrollToBottomListener? = null
    /**
     * Holds only the child adapter made by the latest bind; each nested list keeps its own
     * instance through holder.expandRv.adapter.
     */
    private lateinit var expandAdapter: MissionExpandRvAdapter

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context).inflate(R.layout.layout_mission_item, parent, false)
        return MissionViewHolder(inflater)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MissionViewHolder) {
            // Passes the holder as well as the section so the listener can work on the row's
            // views; nothing is attached if no listener was set before this bind.
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener {
                    itemClickListener!!.onItemClick(items[position], holder)
                }
            }
            // Glide fetches sectionImg asynchronously and sets it on the cover view when it
            // arrives.
            Glide.with(context).load(items[position].sectionImg).into(holder.coverImage)
            holder.titleTv?.text = items[position].sectionTitle
            // A new child adapter per bind means a recycled holder never keeps the sub-tasks of
            // the section it showed before. Passing this as its listener routes sub-task taps to
            // onItemClick below.
            expandAdapter = MissionExpandRvAdapter(context)
            expandAdapter.setOnItemClickListener(this)
            //构建扩展任务列表
            for (info in items[position].info) {
                expandAdapter.missions.add(info)
            }
            expandAdapter.notifyDataSetChanged()
            // Each nested RecyclerView needs its own LayoutManager; a vertical linear one stacks
            // the sub-tasks under the section header.
            val expandLayoutManager = LinearLayoutManager(context)
            expandLayoutManager.orientation = LinearLayoutManager.VERTICAL
            holder.expandRv.layoutManager = expandLayoutManager
            holder.expandRv.adapter = expandAdapter
            // Toggles on expandRv's visibility. GONE becomes VISIBLE with the icon selected and
            // the scroll listener notified; any other state becomes GONE with the icon cleared.
            // The open state lives only in the views, not in items.
            holder.expandIcon.setOnClickListener {
                if (holder.expandRv.visibility == View.GONE) {
                    holder.expandIcon.isSelected = true
                    holder.expandRv.visibility = View.VISIBLE
                    scrollListener?.onScrollToBottom()
                } else {
                    holder.expandIcon.isSelected = false
                    holder.expandRv.visibility = View.GONE
                }
            }
            // Tapping the section body runs the same toggle as the arrow icon, so the two blocks
            // must be changed together.
            holder.rootLayout.setOnClickListener {
                if (holder.expandRv.visibility == View.GONE) {
                    holder.expandIcon.isSelected = true
                    holder.expandRv.visibility = View.VISIBLE
                    scrollListener?.onScrollToBottom()
                } else {
                    holder.expandIcon.isSelected = false
                    holder.expandRv.visibility = View.GONE
                }
            }
        }
    }

    inner class MissionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverImage = itemView.findViewById<ImageView>(R.id.mMissionIv)
        val titleTv: TextView? = itemView.findViewById(R.id.mMissionTv)
        val expandRv = itemView.findViewById<RecyclerView>(R.id.mMissionExpandRv)
        val expandIcon = itemView.findViewById<ImageView>(R.id.mMissionExpandIv)
        val rootLayout = itemView.findViewById<RelativeLayout>(R.id.mMissionRl)
    }

    interface OnItemClickListener {
        fun onItemClick(info: MissionInfo, holder: MissionViewHolder)
    }

    /**
     * Fired only when a section expands, never when it collapses.
     */
    interface OnScrollToBottomListener{
        fun onScrollToBottom()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.itemClickListener = listener
    }

    fun setOnScrollToBottomListener(listener: OnScrollToBottomListener){
        this.scrollListener = listener
    }

    /**
     * Matches actionType against each JumpType's getAceJumpType value. An actionType matching no
     * branch does nothing. INVITE and TREASURE_BOX both open InviteActivity.
     */
    override fun onItemClick(mission: MissionExpandInfo) {
        val actionType = mission.actionType
        when (actionType) {
            JumpType.INVITE.getAceJumpType() -> {
                //邀请好友
                val intent = Intent(context, InviteActivity::class.java)
                context.startActivity(intent)
            }

            JumpType.LUCKY_ROUND_DISK.getAceJumpType() -> {
                //幸运大转盘
                val intent = Intent(context, LuckyWheelActivity::class.java)
                context.startActivity(intent)
            }

            JumpType.COMMUNITY_GROUP.getAceJumpType() -> {
                //进入福利群
                val url = "https://i.portal.example/view/community" +
                        "?uid=${SpUtils.instance.getInt("sp_key_uid")}"

                // The uid query parameter is the int stored under sp_key_uid in SpUtils.
                UrlOpener.openUrl(context, url)
            }

            JumpType.E_TASK.getAceJumpType() -> {
                //e任务
                val intent = Intent(context, PrivateTaskActivity::class.java)
                context.startActivity(intent)
            }

            JumpType.WEB.getAceJumpType() -> {
                //网页
                val url = mission.actionUrl
                // WEB sub-tasks carry their own address in actionUrl, unlike the fixed
                // destinations of the other branches.
                UrlOpener.openUrl(context, url)
            }

            JumpType.USER_INFO.getAceJumpType() -> {
                //个人信息
                val intent = Intent(context, EditUserInfoActivity::class.java)
                context.startActivity(intent)
            }

            JumpType.READ.getAceJumpType() -> {
                //阅读
                val intent = Intent(context, MainActivity::class.java)
                context.startActivity(intent)
                // READ, after starting MainActivity, stores sp_is_open_news_page as true. This is
                // the only preference this adapter writes.
                SpUtils.instance.putBoolean("sp_is_open_news_page", true)
            }

            JumpType.TREASURE_BOX.getAceJumpType() -> {
                //福利中心
                val intent = Intent(context, InviteActivity::class.java)
                context.startActivity(intent)
            }
        }
    }
}
