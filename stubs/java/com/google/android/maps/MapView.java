// Stand-in for the Google Maps v1 add-on's MapView: the add-on is not served and Maps API v1
// issues no keys any more, so no map tiles. A plain View that fills its background and draws its
// overlays (item markers, my location), placing points by a simple equirectangular mapping around
// the centre at the zoom level; a tap goes to the overlays, top-most first.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private boolean builtInZoomControls;
    private boolean streetView;
    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 1;

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    public final List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public void setStreetView(boolean on) {
        streetView = on;
    }

    /** Where the point falls in this view's pixels. */
    void toPixels(GeoPoint point, Point out) {
        double pixelsPerE6 = 256.0 * (1 << zoom) / 360e6;
        out.x = getWidth() / 2 + (int) ((point.getLongitudeE6() - center.getLongitudeE6()) * pixelsPerE6);
        out.y = getHeight() / 2 - (int) ((point.getLatitudeE6() - center.getLatitudeE6()) * pixelsPerE6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xEE, 0xE0));
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            List<Overlay> top = new ArrayList<Overlay>(overlays);
            for (int i = top.size() - 1; i >= 0; i--) {
                if (top.get(i).tap(event.getX(), event.getY(), this)) {
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
