/*
 * Shows audit records as a two-level expandable list: ETaskLog rows (type 0) open to show their
 * ETaskHistories rows (type 1), and type 2 is a no-more-data footer. Each item's MultiItemEntity
 * type picks the layout registered in init, and convert casts the item to the class for that type,
 * so an item whose type and class disagree throws. Taps on type 0 rows go through
 * AuditRecordClickListener, which calls the base adapter's expand or collapse and sets expanded.
 */
package com.miritix.headline.mission.adapter

import android.widget.Button
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.mission.response.ETaskHistories
import com.miritix.headline.mission.response.ETaskLog
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 审核记录列表适配器
 * */
class AuditRecordRvAdapter(data: List<MultiItemEntity>):
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    private var level0Type:Int = 0
    private  val level1Type:Int = 1
    private  val level2Type:Int=2
    init {
        // These numbers must equal the item types the entities report, because they pick both the
        // layout here and the branch in convert.
        addItemType(level0Type, R.layout.rv_etask_history_level0_item)
        addItemType(level1Type, R.layout.rv_etask_history_level1_item)
        addItemType(level2Type, R.layout.layout_no_more_data)
    }
    //收起条目时置为 true，重新绑定时据此取消选中
    var expanded = false

    override fun convert(holder: BaseViewHolder?, item: MultiItemEntity?) {
        when (holder?.itemViewType) {

            level0Type -> {
                val log:ETaskLog = item as ETaskLog
                val clickToSeeMore = holder!!.getView<TextView>(R.id.mClickToSeeMore)
                holder.setText(R.id.audit_record_app_name, log.appName)
                        .setText(R.id.audit_record_app_reward, log.reward)
                        .setText(R.id.audit_record_createTime, log.createTime)
                holder.itemView.setOnClickListener(AuditRecordClickListener(this,holder,log,clickToSeeMore))
                // While expanded is false, binding leaves the arrow's selected state as the view
                // already had it.
                if (expanded) {
                    clickToSeeMore.isSelected = false
                }
            }
            level1Type -> {
                val histories = item as ETaskHistories

                val auditStatus = holder!!.getView<Button>(R.id.audit_record_check_status)

                holder.setText(R.id.audit_record_day, histories.day)
                        .setText(R.id.audit_record_remark, histories.remark)
                        .setText(R.id.audit_record_time, histories.time)
                        .setText(R.id.audit_record_reward, histories.reward)

                // Status values 0 to 3 map to the in-progress, success, failed and invalid audit
                // strings; any other value sets no text.
                when (histories.checkStatus) {
                    0 -> {
                        auditStatus.text = mContext.getString(R.string.mission_audit_ing)
                    }
                    1 -> {
                        auditStatus.text = mContext.getString(R.string.mission_audit_success)
                    }
                    2 -> {
                        auditStatus.text = mContext.getString(R.string.mission_audit_failed)
                    }
                    3 -> {
                        auditStatus.text = mContext.getString(R.string.mission_audit_invalid)
                    }
                }


            }
            level2Type -> {
                holder!!.setText(R.id.tv_no_more_data, mContext.resources.getString(R.string.common_no_more_data))
            }
        }

    }
}
