// Stand-in for the Google Maps v1 add-on's ItemizedOverlay (the add-on is not served): draws each
// item's point with the marker drawable and hands a tap on a marker to onTap(index).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    /** Extra pixels round a marker that still count as a tap on it. */
    private static final int TOUCH_SLOP = 16;

    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Sets the marker's bounds so its bottom centre sits on the point (24x32 px if it has no size). */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : 24;
        int h = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : 32;
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    /** Reads the items again through size() and createItem(i). */
    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    void draw(Canvas canvas, MapView mapView) {
        Point p = new Point();
        for (Item item : items) {
            mapView.toPixels(item.getPoint(), p);
            canvas.save();
            canvas.translate(p.x, p.y);
            defaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    boolean tap(float x, float y, MapView mapView) {
        Point p = new Point();
        for (int i = items.size() - 1; i >= 0; i--) {
            mapView.toPixels(items.get(i).getPoint(), p);
            Rect hit = new Rect(defaultMarker.getBounds());
            hit.offset(p.x, p.y);
            hit.inset(-TOUCH_SLOP, -TOUCH_SLOP);
            if (hit.contains((int) x, (int) y)) {
                return onTap(i);
            }
        }
        return false;
    }
}
