/*
 * Animates a line drawing of a fixed open polyline: a light gray copy of the whole path is drawn
 * first, and a black stroke traced from the path's start over it grows a little on each frame.
 * init measures the path once. onDraw draws both layers, advances the traced length and then
 * invalidates the view, so frames are requested continuously while the view is drawn.
 */
package com.norvino.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.support.v7.widget.AppCompatImageView;

@SuppressLint("DrawAllocation")
public class LogoView extends AppCompatImageView {

    private Path logoPath;
    private Paint logoPaint;
    private PathEffect logoEffect;
    private PathEffect logoIncrementalEffect;
    private PathMeasure logoMeasure;
    private int logoIncremental;
    private float logoLength;

    public LogoView(Context context) {
        super(context);
        init();
    }

    public void init() {
        // Clears the skip-drawing flag so onDraw is called for this view.
        setWillNotDraw(false);
        logoPath = getLogoPath();
        logoPaint = new Paint();
        logoMeasure = new PathMeasure(logoPath, false);
        logoLength = logoMeasure.getLength();
        // A dash as long as the whole path, then an equal gap, at phase 0 covers the entire path,
        // so the gray layer shows all of it.
        logoEffect = new DashPathEffect(new float[] {logoLength, logoLength}, 0);
        logoIncremental = 0;
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        logoPaint.setStyle(Paint.Style.FILL);
        logoPaint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(logoPaint);
        logoPaint.setPathEffect(logoEffect);
        logoPaint.setStrokeWidth(8);
        logoPaint.setColor(Color.LTGRAY);
        logoPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(logoPath, logoPaint);

        logoPaint.setPathEffect(logoIncrementalEffect);
        logoPaint.setStrokeWidth(8);
        logoPaint.setColor(Color.BLACK);
        logoPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(logoPath, logoPaint);

        // The path measures about 353 units, so the traced length goes 0, 7, ..., 350, 357; at 357
        // the test fails and the counter resets to 0, giving about 51 frames per cycle. The effect
        // built last stays in use until the next increment.
        if (logoIncremental < (int) logoLength) {
            logoIncremental += 7;
            // The dash covers the first logoIncremental units, and the full-length gap hides the
            // rest.
            logoIncrementalEffect = new DashPathEffect(new float[] {logoIncremental, logoLength}, 0);
        } else {
            logoIncremental = 0;
        }

        invalidate();
    }

    private Path getLogoPath() {
        // Coordinates are used as canvas units with no density scaling, and the stroke is 8 units
        // wide.
        Path path = new Path();
        path.moveTo(76, 29);
        path.lineTo(48, 8);
        path.lineTo(9, 36);
        path.lineTo(48, 63);
        path.lineTo(125, 8);
        path.lineTo(163, 36);
        path.lineTo(125, 63);
        path.lineTo(97, 43);

        return path;
    }
}
