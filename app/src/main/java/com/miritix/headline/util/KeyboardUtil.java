/*
 * Helpers that hide or toggle the soft keyboard and test whether a touch lies above an EditText's
 * top edge. Hiding uses the application context from AppContextHolder together with the EditText's
 * window token. Toggling uses the caller's context and uses the EditText only for its null check.
 * The touch tests compare the event's y with the view's top in window coordinates.
 */
package com.miritix.headline.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.miritix.headline.base.AppContextHolder;

public final class KeyboardUtil {

    /**
     * Returns false for a null view or a missing InputMethodManager. Returns true once the hide
     * request is sent, whether or not a keyboard was showing.
     */
    public static Boolean hideKeyboard(EditText editText) {
        if (editText == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) AppContextHolder.Accessor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    public static Boolean toggleKeyboard(Context context, EditText editText) {
        if (editText == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flips keyboard visibility; HIDE_NOT_ALWAYS stops it from hiding a keyboard that was
            // shown with SHOW_FORCED.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return true;
        }
        return false;
    }

    /**
     * A touch at or above the top edge returns true: with top 300, y 300 gives true and y 301
     * gives false. Views that are not EditTexts always give false.
     */
    public static boolean isTouchAboveEditText(View v, MotionEvent event) {
        if (v == null) {
            return false;
        }
        if (v instanceof EditText) {
            int[] l = new int[2];
            v.getLocationInWindow(l);
            int top = l[1];
            return !(event.getY() > top);
        }
        return false;
    }

    /**
     * The offset is added to the touch y before comparing; for example, y 250 with offset 60 gives
     * 310 > 300, so the result is false.
     */
    public static boolean isTouchAboveEditTextWithOffset(int yOffset, View v, MotionEvent event) {
        if (v == null) {
            return false;
        }
        if (v instanceof EditText) {
            int[] l = new int[2];
            v.getLocationInWindow(l);
            int top = l[1];
            return !(event.getY() + yOffset > top);
        }
        return false;
    }
}
