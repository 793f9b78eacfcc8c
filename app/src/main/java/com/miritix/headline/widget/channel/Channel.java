/*
 * Holds a channel's name, type, id and an arbitrary payload. Its fields are package-private so
 * other classes in this package can write them. Position starts at -1, and toString shows only the
 * name and the payload.
 */
package com.miritix.headline.widget.channel;

public final class Channel {
    int channelId;
    int position = -1;
    int channelType;
    String channelName;
    Object data;

    public Channel(String channelName, int channelType, Object data, int channelId) {
        this.channelName = channelName;
        this.channelType = channelType;
        this.data = data;
        this.channelId = channelId;
    }

    public final int getChannelId() {
        return channelId;
    }

    @Override
    public final String toString() {
        return "Channel{" +
                "channelName='" + channelName + '\'' +
                ", obj=" + data +
                '}';
    }
}
