/*
 * Describes one news category with a selectable flag, identified by catId alone.
 */
package com.miritix.headline.news.response

import java.io.Serializable

data class NewsCategoryEntity(
    val catId: Int,
    val catName: String,
    var isSelected: Boolean = false
): Serializable {
    /**
     * catName and isSelected play no part in equality.
     */
    override fun equals(other: Any?): Boolean {
        val entity = other as NewsCategoryEntity
        return catId == entity.catId
    }

    override fun hashCode(): Int {
        return catId
    }

}
