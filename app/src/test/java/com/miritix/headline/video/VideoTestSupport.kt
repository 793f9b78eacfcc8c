package com.miritix.headline.video

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** The TextView under root showing text. */
fun viewWithText(root: View, text: String): TextView =
    if (root is TextView && root.text.toString() == text) root
    else (root as? ViewGroup)?.let { g ->
        (0 until g.childCount).firstNotNullOfOrNull { runCatching { viewWithText(g.getChildAt(it), text) }.getOrNull() }
    } ?: throw AssertionError("no $text")
