/*
 * Keeps a shared progress bar visible while shows outnumber hides, so the bar disappears only when
 * every show has been matched.
 */
package com.norvino.ui.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.R;

public class ProgressBarViewHolder {

    protected ProgressBar progressBar;
    protected int mProgressCount = 0;

    /**
     * Must run before show or hide, which use the bar without a null check.
     */
    public void process(Activity activity) {
        progressBar = (ProgressBar)activity.findViewById(R.id.progressBar);
    }

    public synchronized void showProgressBar() {
        mProgressCount++;
        progressBar.setVisibility(View.VISIBLE);
    }

    public synchronized void hideProgressBar() {
        // Extra hides at a count of 0 are ignored, so the count never goes negative.
        if (mProgressCount > 0) {
            mProgressCount--;
            if (mProgressCount == 0) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
