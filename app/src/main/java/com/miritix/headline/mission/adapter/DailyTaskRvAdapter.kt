/*
 * Lists daily tasks, each row showing an icon, titles, an action button and a collapsible nested
 * list of sub-actions. Binding a row builds a fresh DailyTaskExpandRvAdapter from that task's info
 * and registers this adapter as its listener, so sub-action taps come back to onItemClick, which
 * opens a screen or URL by actionType. Taps on the row or the action button go to onClick, which
 * reads the position from the view's tag and passes it with a ClickTarget to the listener given to
 * setOnItemClickListener. The header layout and the arrow icon show and hide the nested list.
 */
package com.miritix.headline.mission.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.invite.activity.InviteActivity
import com.miritix.headline.main.activity.MainActivity
import com.miritix.headline.mission.activity.LuckyWheelActivity
import com.miritix.headline.mission.activity.PrivateTaskActivity
import com.miritix.headline.mission.response.DailyDetailInfo
import com.miritix.headline.mission.response.DailyTaskInfo
import com.miritix.headline.userDetail.activity.EditUserInfoActivity
import com.miritix.headline.util.JumpType
import com.miritix.headline.util.SpUtils
import com.miritix.headline.util.UrlOpener
import com.bumptech.glide.Glide

/**
 * 每日任务主要列表 Adapter
 *
 * */
class DailyTaskRvAdapter(private val mContext:Context):RecyclerView.Adapter<RecyclerView.ViewHolder>(),View.OnClickListener, DailyTaskExpandRvAdapter.OnItemClickListener  {

    /**
     * addTasks appends to this list, and callers receive this same list in onItemChildClick.
     */
    val tasks = ArrayList<DailyTaskInfo>()

    private var listener:OnItemChildClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view:View = LayoutInflater.from(mContext)
                .inflate(R.layout.layout_daily_task_item, parent, false)
        return DailyTaskViewHolder(view)
    }

    override fun getItemCount() = tasks.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if( holder is DailyTaskViewHolder){
            holder.itemView.setOnClickListener(this)

            holder.actionBtn.setOnClickListener(this)
            holder.expandIcon.setOnClickListener(this)

            Glide.with(mContext)
                    .load(tasks[position].icon)
                    .into(holder.iconIv)
            holder.titleTv?.text = tasks[position].title
            holder.subTitleTv?.text = tasks[position].subTitle
            // Status 1 selects the button, status 2 shows the done label unselected, anything else
            // is unselected. A recycled button gets its label back before status 2 may change it.
            holder.actionBtn.isSelected = (tasks[position].actionStatus == 1)
            holder.actionBtn.setText(R.string.mission_claim)

            if (tasks[position].actionStatus == 1){
                holder.actionBtn.isSelected=true
            } else if (tasks[position].actionStatus == 2){
                holder.actionBtn.isSelected=false
                holder.actionBtn.text = "已完成"
            } else {

                holder.actionBtn.isSelected=false
            }


            // A new child adapter and layout manager are made on every bind, so a recycled row
            // shows only the current task's sub-actions.
            val dailyTaskExpandRvAdapter = DailyTaskExpandRvAdapter(mContext)
            expandAdapter = dailyTaskExpandRvAdapter
            dailyTaskExpandRvAdapter.setOnItemClickListener(this)
            dailyTaskExpandRvAdapter.items.addAll(tasks[position].info)
            dailyTaskExpandRvAdapter.notifyDataSetChanged()

            val layoutManager = LinearLayoutManager(mContext)
            layoutManager.orientation = (LinearLayoutManager.VERTICAL)

            holder.expandRv.layoutManager = layoutManager
            holder.expandRv.adapter = dailyTaskExpandRvAdapter

            holder.primaryRl.setOnClickListener(PrimaryExpandClickListener(holder))
            // This replaces the listener set on expandIcon earlier in this method, so icon taps
            // toggle the sublist and do not reach onClick.
            holder.expandIcon.setOnClickListener(IconExpandClickListener(holder))

            // onClick reads these tags back as the position captured at this bind.
            holder.itemView.tag =position
            holder.actionBtn.tag = position
            holder.expandIcon.tag = position
        }
    }

    /**
     * Reassigned on every bind, so it refers to the child adapter of the row bound last.
     */
    private lateinit var expandAdapter:DailyTaskExpandRvAdapter

    /**
     * Compares actionType with each JumpType's aceJumpType in turn; the first match wins, and a
     * type matching none does nothing. TREASURE_BOX and INVITE both open InviteActivity.
     */
    override fun onItemClick(detail: DailyDetailInfo) {
        if( detail.actionType  ==  JumpType.READ.aceJumpType ){
            mContext.startActivity(Intent(mContext,MainActivity::class.java))
            // startActivity only queues the launch, so a flag written right after it is stored
            // before the new screen starts.
            SpUtils.getInstance().put("sp_is_open_news_page",true)
        }else if(detail.actionType  ==  JumpType.TREASURE_BOX.aceJumpType) {
            mContext.startActivity(Intent(mContext, InviteActivity::class.java))
        }else if(detail.actionType  ==  JumpType.LUCKY_ROUND_DISK.aceJumpType) {
            mContext.startActivity(Intent(mContext, LuckyWheelActivity::class.java))
        }else if(detail.actionType  ==  JumpType.WEB.aceJumpType) {
            // A null actionUrl opens nothing.
            detail.actionUrl?.let {
                UrlOpener.openUrl(mContext,it)
            }
        }else if(detail.actionType  ==  JumpType.COMMUNITY_GROUP.aceJumpType) {
            // The community URL carries the uid read from preferences under sp_key_uid.
            val url ="https://i.app.example/view/community?uid=${ SpUtils.getInstance().getInt("sp_key_uid")}"
            UrlOpener.openUrl(mContext,url)
        }
        else if(detail.actionType  ==  JumpType.E_TASK.aceJumpType) {
            mContext.startActivity(Intent(mContext, PrivateTaskActivity::class.java))
        }
        else if(detail.actionType  ==  JumpType.USER_INFO.aceJumpType) {
            mContext.startActivity(Intent(mContext, EditUserInfoActivity::class.java))
        }
        else if(detail.actionType  ==  JumpType.INVITE.aceJumpType) {
            mContext.startActivity(Intent(mContext, InviteActivity::class.java))
        }
    }
    /**
     * Appends without clearing, so passing the same tasks twice lists each task twice, then
     * redraws the whole list.
     */
    fun addTasks(tasks:ArrayList<DailyTaskInfo>){
        this.tasks.addAll(tasks)
        notifyDataSetChanged()
    }

    interface OnItemChildClickListener{
        /**
         * The handler receives the full task list plus the position and looks up the tapped task
         * itself.
         */
        fun onItemChildClick(items: List<DailyTaskInfo>, view: View,target:ClickTarget,position:Int)
    }

    enum class ClickTarget{
        ITEM,CONTROL
    }

    inner class DailyTaskViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        val iconIv = itemView.findViewById<ImageView>(R.id.mDailyIconIv)
        val titleTv = itemView.findViewById<TextView>(R.id.mDailyTitleTv)
        val subTitleTv = itemView.findViewById<TextView>(R.id.mDailySubTitleTv)
        val actionBtn = itemView.findViewById<Button>(R.id.mDailyActionBtn)

        val expandIcon = itemView.findViewById<ImageView>(R.id.mPrimaryIconExpand)
        val expandRv = itemView.findViewById<RecyclerView>(R.id.mDailyTaskExpandRv)
        val primaryRl = itemView.findViewById<RelativeLayout>(R.id.mPrimaryMissionRl)
    }

    fun setOnItemClickListener(listener: OnItemChildClickListener){
        this.listener = listener
    }

    /**
     * Tags hold positions; the action button is reported as CONTROL, any other view as ITEM.
     */
    override fun onClick(v: View?) {
        // A null view, or a view without an Int tag, fails this cast and throws.
        val position = (v?.tag as Int)
        listener?.let {

            if(v.id == R.id.mDailyActionBtn){
                listener!!.onItemChildClick(tasks,v,ClickTarget.CONTROL,position)
            }else{
                listener!!.onItemChildClick(tasks,v,ClickTarget.ITEM,position)
            }
        }
    }
}
