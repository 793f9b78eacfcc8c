/*
 * An immutable, Serializable record of a parent item's image, identifiers, type codes and title.
 */
package com.miritix.headline.community.bean

import java.io.Serializable

data class Parent(
        val image: String,
        val parentId: String,
        val parentType: Int,
        val title: String,
        val type: Int
) : Serializable
