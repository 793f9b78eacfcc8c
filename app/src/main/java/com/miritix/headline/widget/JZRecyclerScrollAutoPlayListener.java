package com.miritix.headline.widget;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.jzvd.Jzvd;

import com.miritix.headline.R;

/**
 * Pauses the chosen video while the list scrolls and resumes it once scrolling stops, if the
 * auto-resume flag of VideoView is set.
 */
public class JZRecyclerScrollAutoPlayListener extends RecyclerView.OnScrollListener {
    private int firstVisibleItem = 0;
    private int lastVisibleItem = 0;
    /**
     * Recomputed only by onScrolled, and only when the layout manager is a LinearLayoutManager;
     * stays 0 until then.
     */
    private int visibleCount = 0;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            // Any non-idle state, dragging or settling, counts as scrolling and pauses.
            playVisibleVideo(recyclerView, AutoPlayTag.TAG_PAUSE_VIDEO);
        } else {
            // Resume only if the auto-resume flag is set; pausing a video by hand clears it, so an
            // idle list does not start a video the user stopped.
            if (VideoView.Companion.getAutoResume()) {
                playVisibleVideo(recyclerView, AutoPlayTag.TAG_AUTO_PLAY_VIDEO);
            }
        }
    }

    /**
     * 自动连播可见区域的视频
     *
     * @param recyclerView RecyclerView
     * @param autoPlayTag  1为自动播放视频，2为暂停视频
     */
    public void playVisibleVideo(RecyclerView recyclerView, int autoPlayTag) {
        // Children 0 to visibleCount-1 are checked; with first 3 and last 6 the count is 4, the
        // last visible child included.
        for (int j = 0; j < visibleCount; j++) {
            View itemView = recyclerView.getChildAt(j);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(itemView);
            if (holder == null) {
                continue;
            }
            // View type 1 is the only type assumed to hold a videoView.
            if (holder.getItemViewType() == 1) {
                Jzvd videoPlayer = itemView.findViewById(R.id.videoView);
                Rect jzvdRect = new Rect();
                videoPlayer.getLocalVisibleRect(jzvdRect);
                int jzvdHeight = videoPlayer.getHeight();
                // The player must be fully on screen: its visible rect height equals its full
                // height.
                if ((jzvdRect.bottom - jzvdRect.top == jzvdHeight)
                        || (jzvdRect.top == 0 && jzvdRect.bottom == jzvdHeight)) {
                    // 找到要被播放的视频，开始播放或者暂停
                    performAction(autoPlayTag, videoPlayer);
                    // Acts on the first fully visible video only; the rest are left alone.
                    return;
                }
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            firstVisibleItem = linearManager.findFirstVisibleItemPosition();
            lastVisibleItem = linearManager.findLastVisibleItemPosition();
            // Both ends count, so one item on screen gives 1; an empty list (no position) gives 0.
            visibleCount = firstVisibleItem == RecyclerView.NO_POSITION ? 0 : lastVisibleItem - firstVisibleItem + 1;
        }
    }

    private void performAction(int autoPlayTag, Jzvd videoPlayer) {
        if (autoPlayTag == AutoPlayTag.TAG_AUTO_PLAY_VIDEO) {
            if (videoPlayer.state == Jzvd.STATE_PAUSE) {
                Jzvd.goOnPlayOnResume();
            } else if (videoPlayer.state != Jzvd.STATE_PLAYING) {
                videoPlayer.startVideo();
            }
        } else if (autoPlayTag == AutoPlayTag.TAG_PAUSE_VIDEO) {
            if (videoPlayer.state != Jzvd.STATE_PAUSE) {
                Jzvd.goOnPlayOnPause();
            }
        }
    }

    public static final class AutoPlayTag {
        public static final int TAG_AUTO_PLAY_VIDEO = 1;
        public static final int TAG_PAUSE_VIDEO = 2;
        /**
         * values hands out a clone, so callers cannot change this array.
         */
        private static final int[] tags = new int[]{TAG_AUTO_PLAY_VIDEO, TAG_PAUSE_VIDEO};

        public static int[] values() {
            return tags.clone();
        }
    }
}
