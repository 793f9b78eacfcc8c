/*
 * Groups the dragged channel with its point, offset and index.
 */
package com.miritix.headline.widget.channel;

import android.graphics.PointF;

/**
 * 保存拖拽所需要的数据
 */
final class DragInfo {
    Channel channel;
    PointF point;
    int offset;
    int index;
}
