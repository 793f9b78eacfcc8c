/*
 * Draws a horizontal row of daily sign-in circles joined by a line, with a coin label under each.
 * refreshData turns a list of SignInfo into SignDayItem entries, picking a circle type from each
 * status and its position, then invalidates. onDraw spreads those items evenly across the display
 * width. signCount and signItems are shared by both methods and are rebuilt together, so they
 * match in size; nothing is drawn until refreshData has received a non-empty list.
 */
package com.miritix.headline.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.miritix.headline.R;
import com.miritix.headline.mission.response.SignInfo;
import com.miritix.headline.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DailySignView extends View {
    private int signCount = 0;
    private List<SignDayItem> signItems = new ArrayList<>();
    /**
     * Decoded once per instance during field initialisation; only successBitmap's size is used for
     * layout, so the other bitmaps are placed as if they had the same dimensions.
     */
    private Bitmap successBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_daily_success);
    private Bitmap failBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_daily_fail);
    private Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_daily_bg);
    private Bitmap giftBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_daily_gift);
    private Paint linePaint = new Paint();
    private Paint successTextPaint;
    private Paint iconPaint;
    private Paint daysPaint;

    public DailySignView(Context context) {
        this(context, null);
    }

    public DailySignView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DailySignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(dpToPx(getContext(),2));
        linePaint.setColor(getResources().getColor(R.color.daily_line_color));
        successTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        successTextPaint.setTextSize(dpToPx(getContext(),13));
        successTextPaint.setStrokeWidth(dpToPx(getContext(),1.7f));
        successTextPaint.setTextAlign(Paint.Align.CENTER);
        successTextPaint.setColor(getResources().getColor(R.color.daily_success_text_color));
        successTextPaint.setStyle(Paint.Style.FILL);
        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        iconPaint.setTextAlign(Paint.Align.CENTER);

        daysPaint = new Paint();
        daysPaint.setAntiAlias(true);
        daysPaint.setTextSize(dpToPx(getContext(),18));
        daysPaint.setStrokeWidth(dpToPx(getContext(),2.6f));
        daysPaint.setTextAlign(Paint.Align.CENTER);
        daysPaint.setColor(getResources().getColor(R.color.daily_days_color));
        daysPaint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (signCount <= 0) return;
        //左右边距
        int xInterval = dpToPx(getContext(),42);
        //icon的y轴坐标
        int firstY = dpToPx(getContext(), 21);
        //底线与icon底部之间的offset
        int offsetBottom = dpToPx(getContext(),20);
        //画icon的高度
        int bitmapHeight = successBitmap.getHeight();
        //画icon的宽度
        int bitmapWidth = successBitmap.getWidth();
        //icon与文字的间距
        int interval = dpToPx(getContext(),4);
        //左右间距
        int allIntervals = xInterval * 2;
        //屏幕宽度
        int controlWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        //获取icon之间的间距
        float iconGap = (controlWidth- allIntervals - bitmapWidth * signCount) /signCount;
        //画底线
        canvas.drawLine(xInterval + bitmapWidth / 2, firstY + bitmapHeight - offsetBottom,
                xInterval + bitmapWidth / 2 + (signCount - 1) * (bitmapWidth + iconGap),
                firstY + bitmapHeight - offsetBottom, linePaint);
        for (int i = 0; i < signCount; i++) {
            // Indexes signItems directly by i, which holds because refreshData sets signCount to
            // the number of items it adds.
            if (signItems.get(i).circleType == SignCircleType.GIFT) {
                canvas.drawBitmap(giftBitmap, xInterval + i * (bitmapWidth + iconGap), firstY, iconPaint);
            } else if (signItems.get(i).circleType == SignCircleType.DEFAULT) {
                // DEFAULT circles show the 1-based day number centred on the background bitmap,
                // shifted down by interval.
                canvas.drawBitmap(bgBitmap, xInterval + i * (bitmapWidth + iconGap), firstY, iconPaint);
                canvas.drawText(i + 1 + "", xInterval + i * (bitmapWidth + iconGap) + bitmapWidth / 2,
                        firstY + bitmapHeight / 2 + interval, daysPaint);
            } else if (signItems.get(i).circleType == SignCircleType.SUCCESS) {
                canvas.drawBitmap(successBitmap, xInterval + i * (bitmapWidth + iconGap), firstY, iconPaint);
            }
            // Runs for every item whatever its type, so an item whose circleType was left null
            // still gets a label though no icon. The seventh item (index 6) shows "+ ?" instead of
            // its coin amount.
            if (i == 6) {//第7天特判
                canvas.drawText("+ ?", xInterval + i * (bitmapWidth + iconGap) + bitmapWidth / 2, firstY + bitmapHeight + bitmapHeight / 2, successTextPaint);
            } else {
                canvas.drawText("+" + signItems.get(i).coins, xInterval + i * (bitmapWidth + iconGap) + bitmapWidth / 2, firstY + bitmapHeight + bitmapHeight / 2, successTextPaint);
            }
        }
    }

    public enum SignCircleType {
        SUCCESS,
        DEFAULT,
        GIFT
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 42 dp at density 2.75 gives 115.5
     * + 0.5 = 116.
     */
    private static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * A null or empty list is ignored and the previous items stay on screen; otherwise the old
     * items are cleared and rebuilt from scratch.
     */
    public final void refreshData(List<SignInfo> signInfo) {
        LogUtil.INSTANCE.logError("get signInfo in refreshData---> $signInfo");
        if (signInfo != null && signInfo.size() != 0) {
            if (signItems == null) {
                signItems = new ArrayList<>();
            }
            if (signItems.size() > 0) {
                signItems.clear();
            }
            signCount = signInfo.size();
            for (int i = 0; i < signCount; i++) {
                SignDayItem signItem = new SignDayItem();
                signItem.coins = signInfo.get(i).getGold();
                int type = signInfo.get(i).getStatus();
                // The last item is never DEFAULT: status 2 gives SUCCESS and any other status
                // gives GIFT.
                if (i == signCount - 1) {//当为最后一个item时
                    if (type == 2) {
                        signItem.circleType = SignCircleType.SUCCESS;
                    } else {
                        signItem.circleType = SignCircleType.GIFT;
                    }
                } else {
                    // For earlier items only statuses 2 and 0 are mapped; any other value leaves
                    // circleType null.
                    if (type == 2) {//签过
                        signItem.circleType = SignCircleType.SUCCESS;
                    } else if (type == 0) {//未签过,显示第几天-N
                        signItem.circleType = SignCircleType.DEFAULT;
                    }
                }
                signItems.add(signItem);
            }
            // invalidate has to be called on the UI thread, unlike the postInvalidate used
            // elsewhere.
            invalidate();
        }
    }


    /**
     * Per-day display data holding the coin amount for the label and which circle to draw; it is a
     * non-static inner class, so each instance keeps a reference to its view.
     */
    final class SignDayItem {
        int coins;
        SignCircleType circleType;


        @Override
        public final String toString() {
            return "Daily{" +
                    "mCoins=" + coins +
                    ", mCircleType=" + circleType +
                    '}';
        }
    }
}
