/*
 * Draws a red triangle whose tip sits at the top centre and turns the canvas by the negative
 * bearing, so the tip keeps pointing north while the map turns. setBearing stores the angle and
 * invalidates the view. onDraw rebuilds the path from the current size on every draw, so resizing
 * needs no extra step.
 */
package org.l6n.myspeed.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A needle that points north on a map that is turned to the bearing.
 */
public class CompassView extends View implements IRotatingView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mNeedle = new Path();
    /**
     * In degrees, as given to setBearing; it is read on the next draw.
     */
    private float mBearing;

    public CompassView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        mPaint.setColor(Color.RED);
    }

    @Override
    public void setBearing(float pBearing) {
        mBearing = pBearing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas pCanvas) {
        final float w = getWidth(), h = getHeight();
        mNeedle.reset();
        mNeedle.moveTo(w / 2, 0);
        mNeedle.lineTo(w * 3 / 4, h);
        mNeedle.lineTo(w / 4, h);
        mNeedle.close();
        // Rotation is about the centre, and a negative angle turns counterclockwise. With bearing
        // 90, the tip moves from up to left.
        pCanvas.rotate(-mBearing, w / 2, h / 2);
        pCanvas.drawPath(mNeedle, mPaint);
    }
}
