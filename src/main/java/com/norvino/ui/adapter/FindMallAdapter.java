/*
 * Backs a sticky-header list of malls from one array, with a text filter that narrows it. The
 * constructor stores the same array as both the full set and the shown set. setFilter builds a new
 * shown array from the full set, and clearFilter or setFilteredMalls replace it directly. getView,
 * getHeaderView and getHeaderId all index the shown array by position. Headers group rows by the
 * upper-cased first letter of the mall name, so the shown array should already be ordered by name
 * for each letter to form one block.
 */
package com.norvino.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvino.app.simonmalls.R;
import com.norvino.network.json.Address;
import com.norvino.network.json.Mall;
import com.norvino.ui.viewholder.BaseCachedImageAdapterViewHolder;

import java.util.ArrayList;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FindMallAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * The complete, unfiltered set; filtering always starts from here so that narrowing twice does
     * not compound.
     */
    private Mall[] mAllMalls = null;
    /**
     * The array the list actually shows; every position-based method indexes into this.
     */
    private Mall[] mMalls = null;
    private Context mContext = null;
    private LayoutInflater mLayoutInflater;

    /**
     * Joins city and state, e.g. "Austin" and "TX" give "Austin, TX".
     */
    private static final String ADDRESS_STRING_FORMAT = "%s, %s";

    /**
     * Instantiates a new Find mall adapter.
     *
     * @param context the context
     * @param malls the malls
     */
    public FindMallAdapter(Context context, Mall[] malls) {
        mContext = context;
        mMalls = malls;
        mAllMalls = malls;

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Sets filter.
     *
     * @param filter the filter
     * @return the number of filtered items
     */
    public int setFilter(String filter) {
        int length;
        // The filter is upper-cased so it can be compared with upper-cased names and addresses
        // below.
        filter = filter.toUpperCase(Locale.getDefault());
        final ArrayList<Mall> mallList = new ArrayList<Mall>();
        // An empty filter falls through to the else branch and restores the full set.
        if(null != filter && filter.length() > 0) {
            //Let's filter the mall list
            for(Mall mall : mAllMalls) {
                // A two-character filter is treated as a state code and must equal the state
                // exactly, ignoring case, so "tx" matches only malls in TX and not a name
                // containing "TX".
                if(filter.length() == 2) {
                    //Filter by state only
                    if(mall.getAddress().getState().equalsIgnoreCase(filter)) {
                        mallList.add(mall);
                    }
                }
                else {
                    //Filter by mall name and address
                    String mallName = mall.getMallName().toUpperCase();
                    // Any other length is a substring search over both the name and the "city,
                    // state" text, e.g. "AUST" matches a mall in "Austin, TX".
                    String address = getAddress(mall).toUpperCase();
                    if(mallName.contains(filter) || address.contains(filter)) {
                        mallList.add(mall);
                    }
                }
            }

            length = mallList.size();
            // Replaces the shown array with a fresh one, leaving the full set untouched.
            mMalls = mallList.toArray(new Mall[length]);
        }
        else {
            //Not filtering, let's clear all filter
            mMalls = mAllMalls;
            length = mMalls.length;
        }

        // Observers are told the data changed so the list redraws; the count is also returned so
        // the caller can, for example, show an empty state when it is 0.
        notifyDataSetChanged();
        return length;
    }

    /**
     * Clear filter.
     */
    public void clearFilter() {
        // Resets the shown array without notifying observers, so the list picks it up on its next
        // refresh.
        mMalls = mAllMalls;
    }

    /** Returns the currently filtered malls */
    public Mall[] getFilteredMalls() {
        return mMalls;
    }

    public void setFilteredMalls(Mall[] malls) {
        // A null array is ignored and the current shown set stays.
        if (null != malls) {
            mMalls = malls;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Reports 0 while no array is set, so the list draws nothing instead of failing.
        if (null != mMalls) {
            return mMalls.length;
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return mMalls[i];
    }

    @Override
    public long getItemId(int i) {
        // The mall id doubles as the row id, which hasStableIds below declares stable.
        return mMalls[i].getMallId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_find_mall, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Mall mall = mMalls[position];
        String address = getAddress(mall);

        viewHolder.loadImage(mall.getPropertyPhoto());
        String mallName = mall.getMallName().toUpperCase();
        // A name containing "®" has the plain symbol removed and a superscript mark from an HTML
        // string resource appended, so "X®" shows "X" followed by a raised ®.
        if (mall.getMallName().contains("®")) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(mallName.replace("®", "")).append(Html.fromHtml(mContext.getResources().getString(R.string.registered_mark_superscript_html)));
            viewHolder.mallNameTextView.setText(ssb);
        } else {
            viewHolder.mallNameTextView.setText(mallName);
        }
        viewHolder.mallAddressTextView.setText(address.toUpperCase());
        return convertView;
    }

    /**
     * The header text is the upper-cased first character of the mall name at this position, and
     * the header view is reused through its tag just like the rows.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.list_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text_view_header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        //set header text as first char in name
        CharSequence headerText = mMalls[position].getMallName().toUpperCase().subSequence(0, 1);
        holder.text.setText(headerText);
        return convertView;
    }

    /**
     * The id is the character code of that same initial, e.g. 'K' gives 75, so consecutive malls
     * with the same initial share one header.
     */
    @Override
    public long getHeaderId(int position) {
        // return the first character of the name as ID because this is what headers are based upon
        return mMalls[position].getMallName().toUpperCase().subSequence(0, 1).charAt(0);
    }

    private String getAddress(Mall mall) {
        Address address = mall.getAddress();
        // Used both for display and for the substring filter, so the filter searches exactly what
        // the row shows.
        return String.format(ADDRESS_STRING_FORMAT, address.getCity(), address.getState());
    }

    private class HeaderViewHolder {
        TextView text;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private class ViewHolder extends BaseCachedImageAdapterViewHolder {
        public TextView mallNameTextView;
        public TextView mallAddressTextView;

        private ViewHolder(View view) {
            super(mContext);
            cachedImageView = (ImageView) view.findViewById(R.id.image_view_list_item_mall);
            mallNameTextView = (TextView) view.findViewById(R.id.text_view_list_item_name);
            mallAddressTextView = (TextView) view.findViewById(R.id.text_view_list_item_address);
            // The holder fills the inherited image view, scale values and placeholder drawable
            // that loadImage works with.
            scaleX = 50;
            scaleY = 50;
            defaultImage = R.drawable.empty_mall;
        }
    }
}
