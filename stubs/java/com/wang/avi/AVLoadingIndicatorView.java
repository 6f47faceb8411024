package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for com.wang.avi.AVLoadingIndicatorView (not served): an indeterminate spinner, which a
 * ProgressBar draws.
 */
public class AVLoadingIndicatorView extends ProgressBar {

    /**
     * The library's indicator attributes, such as indicatorName and indicatorColor, are ignored
     * here.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
