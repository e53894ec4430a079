/*
 * Holds map pins for an ItemizedOverlay. Items are added one at a time or swapped in as a whole
 * list, and each change calls populate so that the base class reads them back through size and
 * createItem.
 */
package com.bradeno.app.simonmalls;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class BaseMapOverlay extends ItemizedOverlay<OverlayItem> {
	protected ArrayList<OverlayItem> overlays;
	Context context;
	
	public BaseMapOverlay(Drawable defaultMarker) {
		// boundCenterBottom anchors the marker image at its bottom center, so the pin's tip sits
		// on the point.
		super(boundCenterBottom(defaultMarker));
	}
	
	public BaseMapOverlay(Drawable defaultMarker,Context ctx) {
		super(boundCenterBottom(defaultMarker));
		context = ctx;
	}

	
	public void add(OverlayItem item) {
		if (overlays == null) {
			overlays = new ArrayList<OverlayItem>();
		}
		overlays.add(item);
		populate();
	}
	
	/**
	 * Keeps the given list itself, not a copy; later changes to that list are picked up only after
	 * another populate.
	 */
	public void populate(ArrayList<OverlayItem> items){
		overlays = items;
		populate();
	}
	
	@Override
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		// Returns 0 before any item exists, so populate can run on an empty overlay.
		return (overlays == null)?0:overlays.size();
	}

}
