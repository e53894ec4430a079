package com.norvino.ui.adapter.filter;

import com.norvino.util.ParamUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a source list and a set of matchers; an item is kept only if every matcher accepts it.
 */
public class Filter<F1> {

    private List<F1> mItems;
    private List<FilterMatcher<F1>> mMatchers;

    public List<F1> getItems() {
        return mItems;
    }

    public void setItems(List<F1> items) {
        this.mItems = items;
    }

    public Filter(List<F1> items) {
        // A null list is swapped for an empty one so filter() never iterates null.
        if (ParamUtil.checkObject(items)) {
            mItems = items;
        } else {
            mItems = new ArrayList<F1>();
        }
        mMatchers = new ArrayList<FilterMatcher<F1>>();
    }

    public <T> void addFilter(FilterMatcher<F1> filter) {
        mMatchers.add(filter);
    }

    /**
     * Returns a new list; the source list is not changed. With no matchers every item is kept.
     */
    public List<F1> filter() {
        boolean matched;
        List<F1> ret = new ArrayList<F1>();
        for (F1 item : mItems) {
            matched = true;
            for (FilterMatcher<F1> matcher : mMatchers) {
                // Stops at the first matcher that rejects the item, so later matchers are not
                // called for it.
                if (!matched || !matcher.filter(item)) {
                    matched = false;
                    break;
                }
            }
            if (matched) {
                ret.add(item);
            }
        }

        return ret;
    }

    public interface FilterMatcher<FM1> {
        public boolean filter(FM1 item);
    }
}
