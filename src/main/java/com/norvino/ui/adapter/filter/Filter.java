/*
 * Holds a list of items and a list of matchers, and filter() returns the items that every matcher
 * accepts, in their original order. Matchers run in the order they were added, and the first
 * rejection stops checks on that item. With no matchers, every item is kept.
 */
package com.norvino.ui.adapter.filter;

import com.norvino.util.ParamUtil;

import java.util.ArrayList;
import java.util.List;

public class Filter<T> {

    private List<T> mItems;
    private List<FilterMatcher<T>> mMatchers;

    public List<T> getItems() {
        return mItems;
    }

    public void setItems(List<T> items) {
        this.mItems = items;
    }

    public Filter(List<T> items) {
        // A null list becomes an empty one so filter() can iterate without a null check; setItems
        // does no such check, so it must be given a non-null list.
        if (ParamUtil.checkObject(items)) {
            mItems = items;
        } else {
            mItems = new ArrayList<T>();
        }
        mMatchers = new ArrayList<FilterMatcher<T>>();
    }

    public void addFilter(FilterMatcher<T> filter) {
        mMatchers.add(filter);
    }

    public List<T> filter() {
        boolean matched;
        // Each call builds a new list, so the held item list is not changed by filtering.
        List<T> ret = new ArrayList<T>();
        for (T item : mItems) {
            matched = true;
            for (FilterMatcher<T> matcher : mMatchers) {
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

    public interface FilterMatcher<T> {
        public boolean filter(T item);
    }
}
