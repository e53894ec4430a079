/*
 * Feeds a spinner with category names, one text row per category, and uses the same row for the
 * closed spinner and its drop-down list. The list is held by reference: setCategories swaps it and
 * calls notifyDataSetChanged, and the count, items and ids are all read from it by position.
 */
package com.norvino.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvino.app.simonmalls.R;
import com.norvino.network.json.Category;
import com.norvino.util.ParamUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapter is specifically for use in a spinner that displays the categories.
 */
public class CategorySpinnerAdapter extends BaseAdapter {
    private static final String TAG = CategorySpinnerAdapter.class.getSimpleName();
    List<Category> mCategories;

    // Layout inflater used for creating list items.
    private LayoutInflater mLayoutInflater;

    // Context used for inflating.
    private Context mContext;

    public CategorySpinnerAdapter(Context context) {
        this(context, null);
    }

    public CategorySpinnerAdapter(Context context, List<Category> categories) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // When ParamUtil.checkObject rejects the list, an empty ArrayList is used instead, so
        // getCount starts at 0.
        if (ParamUtil.checkObject(categories)) {
            mCategories = categories;
        } else {
            mCategories = new ArrayList<Category>();
        }
    }

    public List<Category> getCategories() {
        return mCategories;
    }

    /**
     * Updates the categories in the adapter. Use this method in place of creating a new adapter
     * when the data changes.
     */
    public void setCategories(List<Category> categories) {
        mCategories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public Object getItem(int position) {
        return mCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are category ids, which hasStableIds declares stable across data changes.
        return mCategories.get(position).getCategoryId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.spinner_item_category, viewGroup, false);
        }

        // The root of the spinner_item_category layout must be a TextView, because the whole row
        // is cast to one.
        TextView textView = (TextView) convertView;
        Category category = mCategories.get(position);
        textView.setText(category.getName());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup viewGroup) {
        // Reusing getView gives the drop-down rows the same layout and text as the selected item.
        return this.getView(position, convertView, viewGroup);
    }
}
