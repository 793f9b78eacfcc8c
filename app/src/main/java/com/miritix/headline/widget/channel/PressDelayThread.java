/*
 * Waits 65 ms on a background thread, then hands the view to the channel handler's handler as a
 * message object. If the thread is interrupted during the wait, it returns without sending, which
 * cancels the delayed press.
 */
package com.miritix.headline.widget.channel;

import android.os.Message;
import android.view.View;

final class PressDelayThread extends Thread {
    final ChannelView.ChannelHandler channelHandler;
    final View view;

    PressDelayThread(ChannelView.ChannelHandler channelHandler, View view) {
        this.channelHandler = channelHandler;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            sleep(65L);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        Message message = new Message();
        message.obj = this.view;
        this.channelHandler.handler.sendMessage(message);
    }
}
