/*
 * Lets a RelativeLayout act as a checkable item. It keeps its own checked flag, adds the checked
 * state to its drawable state so state-list drawables change with it, and passes the flag on to
 * any direct child that is itself Checkable.
 */
package com.norvino.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * Implements the {@link Checkable} interface with a relative layout.
 */
public class CheckedRelativeLayout extends RelativeLayout implements Checkable {
    private boolean mChecked = false;

    public CheckedRelativeLayout(Context context) {
        super(context);
    }

    public CheckedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public CheckedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Checkable#isChecked()
     */
    @Override
    public boolean isChecked() {

        return mChecked;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Checkable#setChecked(boolean)
     */
    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        refreshDrawableState();

        int count = getChildCount();
        // Only direct children are set; a Checkable nested deeper is reached only if its own
        // parent passes the flag on, as this class does.
        for (int i = 0; i < count; i++) {
            View c = getChildAt(i);
            if (c instanceof Checkable) {
                ((Checkable) c).setChecked(checked);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Checkable#toggle()
     */
    @Override
    public void toggle() {
        // Goes through setChecked, so the drawable state and the children follow.
        setChecked(!mChecked);
    }

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that mergeDrawableStates has room for state_checked; the
        // refreshDrawableState call in setChecked makes the platform call this again.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

}
