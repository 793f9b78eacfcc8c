/*
 * Does the same job as the news adapter for video categories: it binds them to selectable chips
 * and keeps selectedCategories in step with binding and toggleChecked. It also exposes the chosen
 * ids.
 */
package com.miritix.headline.splash.adapter

import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.video.response.VideoCategoryEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * <pre>
 *     des : 闪屏页视频分类adapter
 * </pre>
 */
class VideoChannelRvAdapter(data: MutableList<Any>) :
    BaseQuickAdapter<Any, BaseViewHolder>(R.layout.layout_news_channel_item, data) {

    var selectedCategories: ArrayList<VideoCategoryEntity> = ArrayList()

    override fun convert(helper: BaseViewHolder?, item: Any?) {
        val categoryEntity = item as VideoCategoryEntity?
        if (categoryEntity != null) {
            val channelTv: TextView? =
                helper?.getView<TextView>(R.id.mChannelTv)
            // Category 8 is pinned: it is shown selected and disabled, and it is added to the
            // selection once when first bound.
            if (categoryEntity.catId == 8) {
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

    /**
     * Ids come out in selection order. For example, if 8 was added on bind and the user then picks
     * 3 and 5, the result is [8, 3, 5].
     */
    fun getCategoryIds(): ArrayList<Int> {
        val categoryIds = arrayListOf<Int>()
        for (selectedCategory in selectedCategories) {
            categoryIds.add(selectedCategory.catId)
        }
        return categoryIds
    }

    /** Flips a row's selection, keeping selectedCategories in step. */
    fun toggleChecked(position: Int) {
        // Items must be VideoCategoryEntity, or the cast throws.
        val entity = data[position] as VideoCategoryEntity
        entity.isSelected = !entity.isSelected
        if (entity.isSelected) selectedCategories.add(entity) else selectedCategories.remove(entity)
        notifyItemChanged(position)
    }

    /**
     * Returns the live list, not a copy.
     */
    fun getCheckedCategories(): List<VideoCategoryEntity> = selectedCategories
}
