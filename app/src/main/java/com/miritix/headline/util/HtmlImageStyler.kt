/*
 * Rewrites HTML so that every img element gets an inline style stretching it to the container
 * width with an automatic height; null input returns null.
 */
package com.miritix.headline.util

import org.jsoup.Jsoup

object HtmlImageStyler {
    fun applyImageStyle(html: String?): String? {
        if (html == null) return null
        val doc = Jsoup.parse(html)
        val imgs = doc.select("img")
        imgs.forEach {
            // 图片宽度自适应
            it.attr("style", "display:block;width:100%;height:auto")
        }
        // Jsoup.parse wraps fragments in html, head and body, so this returns a full document even
        // when the input was a fragment.
        return doc.toString()
    }
}
