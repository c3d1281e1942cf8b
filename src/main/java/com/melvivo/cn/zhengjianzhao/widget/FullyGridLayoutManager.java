/*
 * A grid layout manager with the given number of columns that refuses vertical scrolling, so a
 * vertically scrolling parent takes the gestures instead.
 */
package com.melvivo.cn.zhengjianzhao.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid that lays out all of its rows at their full height, so the list can sit inside a scrolling
 * parent that does the scrolling.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
