package com.miritix.headline.widget.channel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritix.headline.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel groups, each a title over a grid of channels. A tap moves a channel from the first group
 * (the user's) to the next one or back; the first channelFixedCount channels of the first group
 * stay. The save button of the first group hands its channels to the listener.
 */
public class ChannelView extends LinearLayout {
    private static final int COLUMNS = 4;

    private final List<String> groupNames = new ArrayList<>();
    private final List<List<Channel>> groups = new ArrayList<>();
    private final ChannelHandler channelHandler = new ChannelHandler();
    private int channelFixedCount;
    private ChannelItemClickListener listener;

    public ChannelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public int getChannelFixedCount() {
        return channelFixedCount;
    }

    public void setChannelFixedCount(int channelFixedCount) {
        this.channelFixedCount = channelFixedCount;
    }

    public void addChannelGroup(String groupName, List<Channel> channels) {
        groupNames.add(groupName);
        // The caller's list is copied, so moves never change it. The Channel objects are shared,
        // though, and moveChannel changes their fields.
        groups.add(new ArrayList<>(channels));
    }

    public void setOnChannelItemClickListener(ChannelItemClickListener listener) {
        this.listener = listener;
    }

    /** Draws the groups added so far; called again after each move. */
    public void showChannelGroups() {
        // Everything is rebuilt from the lists, so drawing again never duplicates views.
        removeAllViews();
        // 8dp in pixels; at density 2 this is 16 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int g = 0; g < groups.size(); g++) {
            LinearLayout header = new LinearLayout(getContext());
            header.setGravity(Gravity.CENTER_VERTICAL);
            TextView title = new TextView(getContext());
            title.setText(groupNames.get(g));
            title.setPadding(padding, padding, padding, padding);
            header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (g == 0) {
                TextView save = new TextView(getContext());
                save.setId(R.id.channel_save);
                save.setText(R.string.channel_save);
                save.setPadding(padding, padding, padding, padding);
                save.setOnClickListener(v -> {
                    if (listener != null) {
                        // A copy is passed, so the listener cannot change the first group.
                        listener.submitChannels(new ArrayList<>(groups.get(0)));
                    }
                });
                header.addView(save);
            }
            addView(header);

            GridLayout grid = new GridLayout(getContext());
            grid.setColumnCount(COLUMNS);
            List<Channel> channels = groups.get(g);
            for (int i = 0; i < channels.size(); i++) {
                Channel channel = channels.get(i);
                // Positions are renumbered on every draw. The fixed check in moveChannel therefore
                // protects the first channelFixedCount channels in the current order.
                channel.position = i;
                TextView item = new TextView(getContext());
                item.setText(channel.channelName);
                item.setGravity(Gravity.CENTER);
                item.setPadding(padding, padding / 2, padding, padding / 2);
                if (channel.data instanceof Drawable) {
                    item.setBackground((Drawable) channel.data);
                }
                // handleMessage reads this tag back to find the channel.
                item.setTag(channel);
                item.setOnClickListener(channelHandler);
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
                grid.addView(item, lp);
            }
            addView(grid);
        }
    }

    private void moveChannel(Channel channel) {
        // Only the first two groups exchange channels; any channel not in the first group is
        // treated as being in the second.
        int from = groups.get(0).contains(channel) ? 0 : 1;
        // With fewer than two groups there is nowhere to move a channel.
        if (groups.size() < 2 || (from == 0 && channel.position < channelFixedCount)) {
            return;
        }
        int to = 1 - from;
        groups.get(from).remove(channel);
        // A moved channel goes to the end of its new group.
        groups.get(to).add(channel);
        // channelType is 2 in the first group and 1 in the second.
        channel.channelType = to == 0 ? 2 : 1;
        // the look of the group it enters, as the screens build each group's channels
        channel.data = getContext().getDrawable(to == 0 ? R.drawable.bg_channel_selected : R.drawable.bg_channel_normal);
        // Redrawing renumbers positions in both groups.
        showChannelGroups();
    }

    public interface ChannelItemClickListener {
        /** The channels of the first group, in order, when the user saves. */
        void submitChannels(List<Channel> channels);
    }

    /** Lets the pressed state show for a moment (PressDelayThread), then moves the channel. */
    final class ChannelHandler implements OnClickListener, Handler.Callback {
        /**
         * The handler runs on the main looper, so moveChannel and the view rebuild run on the UI
         * thread even though the message comes from PressDelayThread.
         */
        final Handler handler = new Handler(Looper.getMainLooper(), this);

        @Override
        public void onClick(View view) {
            // A new thread is started for every tap.
            new PressDelayThread(this, view).start();
        }

        @Override
        public boolean handleMessage(Message msg) {
            moveChannel((Channel) ((View) msg.obj).getTag());
            return true;
        }
    }
}
