/*
 * Draws its image clipped to a rectangle with rounded corners of a fixed radius. The clip path is
 * rebuilt on every draw from the view's current size.
 */
package com.android.qb.xfsspopularizequestionapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角头像：图片按圆角裁剪
 */
public class ControllerCustomRoundAngleImageView extends ImageView {
    private final Path path = new Path();
    private final float radius;

    public ControllerCustomRoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Ten density-independent pixels; on a screen of density 3 this is 30 pixels.
        radius = 10 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // The clip has to come before super.onDraw so that the image is drawn inside the rounded
        // shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
