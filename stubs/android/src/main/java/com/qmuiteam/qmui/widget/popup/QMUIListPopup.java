// Stand-in for QMUI 1.x (com.qmuiteam.qmui): QMUIListPopup, a QMUIPopup holding a list.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/** create(width, maxHeight, listener) builds the list of the adapter's rows, at most maxHeight high. */
public class QMUIListPopup extends QMUIPopup {

    private final BaseAdapter adapter;

    public QMUIListPopup(Context context, BaseAdapter adapter) {
        super(context);
        this.adapter = adapter;
    }

    public void create(int width, final int maxHeight, AdapterView.OnItemClickListener onItemClickListener) {
        ListView listView = new ListView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
            }
        };
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setLayoutParams(generateLayoutParam(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(listView);
    }
}
