/*
 * Binds news categories to selectable channel chips for the splash channel picker. It tracks the
 * chosen ones in selectedCategories, which both binding and toggleChecked update.
 */
package com.miritix.headline.splash.adapter

import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.news.response.NewsCategoryEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * <pre>
 *     des : 闪屏页新闻分类adapter
 * </pre>
 */
class NewsChannelRvAdapter(data: MutableList<Any>) :
    BaseQuickAdapter<Any, BaseViewHolder>(R.layout.layout_news_channel_item, data) {

    var selectedCategories: ArrayList<NewsCategoryEntity> = ArrayList()

    override fun convert(helper: BaseViewHolder?, item: Any?) {
        val categoryEntity = item as NewsCategoryEntity?
        if (categoryEntity != null) {
            val channelTv: TextView? =
                helper?.getView<TextView>(R.id.mChannelTv)
            // Category 2 is always shown selected and disabled. Binding adds it to the selection
            // only once, even if the row is bound again.
            if (categoryEntity.catId == 2) {
                channelTv?.isSelected = true
                channelTv?.isEnabled = false
                if (!selectedCategories.contains(categoryEntity)) {
                    selectedCategories.add(categoryEntity)
                }
            } else {
                channelTv?.isSelected = categoryEntity.isSelected
            }
            helper?.setText(R.id.mChannelTv, categoryEntity.catName)
        }
    }

    /** Flips a row's selection, keeping selectedCategories in step. */
    fun toggleChecked(position: Int) {
        // Items must be NewsCategoryEntity. The entity's isSelected flag and the list change
        // together, then the row is rebound.
        val entity = data[position] as NewsCategoryEntity
        entity.isSelected = !entity.isSelected
        if (entity.isSelected) selectedCategories.add(entity) else selectedCategories.remove(entity)
        notifyItemChanged(position)
    }

    /**
     * Returns the live list itself, not a copy.
     */
    fun getCheckedCategories(): List<NewsCategoryEntity> = selectedCategories
}
