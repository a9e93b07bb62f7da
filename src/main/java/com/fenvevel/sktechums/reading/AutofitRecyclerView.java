/*
 * A RecyclerView that lays out its children with a GridLayoutManager and, when the layout XML sets
 * android:columnWidth, resets the column count on every measure so that as many columns of that
 * width fit as the measured width allows.
 */
package com.fenvevel.sktechums.reading;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutofitRecyclerView extends RecyclerView {
    /**
     * Pixel width of one column; -1 means unset, and then the span count stays at 1.
     */
    private int columnWidth = -1;
    private GridLayoutManager manager;

    public AutofitRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs){
        super(context,attrs);
        init(context,attrs);
    }

    public AutofitRecyclerView(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
        init(context,attrs);
    }

    private void init(Context context,AttributeSet attrs){
        if(attrs!=null){
            int[] attrsArray = {
                    android.R.attr.columnWidth
            };
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            // Read in pixels; a missing attribute leaves -1.
            columnWidth = array.getDimensionPixelSize(0,-1);
            array.recycle();
        }

        manager = new GridLayoutManager(getContext(),1);
        setLayoutManager(manager);
    }
    @Override
    public void onMeasure(int widthSpec,int heightSpec){
        super.onMeasure(widthSpec,heightSpec);
        if(columnWidth>0){
            // Integer division rounds down: width 1080 and column 300 give 3 columns, and width
            // 200 gives 0, which max raises to 1.
            int spanCount = Math.max(1,getMeasuredWidth()/columnWidth);
            manager.setSpanCount(spanCount);
        }
    }
}
