package com.miritix.headline.widget.channel;

import android.os.Message;
import android.view.View;

/**
 * Waits 65 ms off the main thread, then sends the view to the handler in a Message.
 */
final class ChannelView$ChannelHandler$1 extends Thread {
    final /* synthetic */ ChannelView.ChannelHandler this$1;
    final /* synthetic */ View val$view;

    ChannelView$ChannelHandler$1(ChannelView.ChannelHandler channelHandler, View view) {
        this.this$1 = channelHandler;
        this.val$view = view;
    }

    @Override
    public void run() {
        try {
            sleep(65L);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // When interrupted, nothing is sent to the handler.
            return;
        }
        Message message = new Message();
        message.obj = this.val$view;
        this.this$1.handler.sendMessage(message);
    }
}
