package com.av.smoothviewpager.Smoolider;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the smooth slider library's pager, which no registry here serves: the app only
 * calls ViewPager's own members, so it is the real androidx ViewPager under the library's name.
 */
public class SmoothViewpager extends ViewPager {

    public SmoothViewpager(Context context) {
        super(context);
    }

    public SmoothViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
