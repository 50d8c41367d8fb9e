/*
 * Draws an open ring as a stroked arc over whatever the ImageView draws. Each onDraw sizes the
 * stroke from the view's smaller side and rebuilds the path, so the ring follows size changes and
 * any rotation set on the view.
 */
package com.mellerel.framework.constant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * The small spinner beside the queue rank: an open ring drawn as a path; it turns with the
 * rotation animation the queue panel starts on it.
 */
public class PathView extends ImageView {
    /**
     * These objects are reused on every draw, which is why onDraw resets and refills them instead
     * of allocating new ones.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public PathView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(0xfff5a623);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by a full stroke width on each side, so the round caps stay inside the
        // bounds. For example, a 64×48 view gets a 6 px stroke and an oval from (6,6) to (58,42).
        float stroke = Math.min(getWidth(), getHeight()) / 8f;
        mPaint.setStrokeWidth(stroke);
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPath.reset();
        // The arc starts at the top (-90°, with angles running clockwise from three o'clock) and
        // sweeps 270°, so it ends at nine o'clock and leaves the upper-left quarter open.
        mPath.addArc(mRect, -90, 270);
        canvas.drawPath(mPath, mPaint);
    }
}
