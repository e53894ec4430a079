/*
 * Backs a sticky-header tenant list whose rows are produced by a chain of filter matchers. A
 * Filter object holds the source tenants and three matchers for name text, category and sort type.
 * Each setter changes one matcher's value and re-runs the chain, replacing the shown list and
 * notifying the view. Rows and headers are read from that shown list, and headers group tenants by
 * the upper-cased first letter of their name.
 */
package com.norvino.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvino.app.simonmalls.R;
import com.norvino.network.json.Tenant;
import com.norvino.ui.adapter.filter.CategoryFilterMatcher;
import com.norvino.ui.adapter.filter.ContainsFilterMatcher;
import com.norvino.ui.adapter.filter.Filter;
import com.norvino.ui.adapter.filter.SimonSortFilterMatcher;
import com.norvino.ui.util.TenantUtil;
import com.norvino.ui.viewholder.BaseCachedImageAdapterViewHolder;
import com.norvino.util.ParamUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TenantAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private static final String TAG = "StoreDirectoryAdapter";

    /**
     * The list currently shown, replaced after every filter run; position-based methods index into
     * it.
     */
    private List<Tenant> mTenants;
    /**
     * Owns the source tenants and the matchers; filter() asks it for the shown list.
     */
    private Filter<Tenant> mFilter;

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private ContainsFilterMatcher.TenantContainsFilterMatcher mContainsFilterMatcher;
    private CategoryFilterMatcher.TenantCategoryFilterMatcher mCategoryFilterMatcher;
    private SimonSortFilterMatcher.SimonTenantSortFilterMatcher mSortFilterMatcher;

    public TenantAdapter(Context context) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mTenants = new ArrayList<Tenant>();

        mContainsFilterMatcher = new ContainsFilterMatcher.TenantContainsFilterMatcher();
        mCategoryFilterMatcher = new CategoryFilterMatcher.TenantCategoryFilterMatcher();
        mSortFilterMatcher = new SimonSortFilterMatcher.SimonTenantSortFilterMatcher();

        // The matchers are added in this order: name text, category, then sort type.
        mFilter = new Filter<Tenant>(mTenants);
        mFilter.addFilter(mContainsFilterMatcher);
        mFilter.addFilter(mCategoryFilterMatcher);
        mFilter.addFilter(mSortFilterMatcher);
    }

    /* Data Functions */
    public List<Tenant> getTenants() {
        // Returns the filter's item list rather than the shown list in mTenants.
        return mFilter.getItems();
    }

    public void setTenants(List<Tenant> tenants) {
        if (ParamUtil.checkObject(tenants)) {
            // A rejected argument is swapped for an empty list so the filter never works on null.
            mFilter.setItems(tenants);
        } else {
            mFilter.setItems(new ArrayList<Tenant>());
        }

        // Re-filtering right away keeps the shown list in step with the new source.
        filter();
    }

    public void clearFilters() {
        // These are the values the matchers start from after clearing: empty name text, category
        // -1 and sort type ALL.
        mContainsFilterMatcher.filter = "";
        mCategoryFilterMatcher.filter = -1;
        mSortFilterMatcher.filter = SimonSortFilterMatcher.FilterType.ALL;

        filter();
    }

    /* Filter Functions */
    public void setNameFilter(String filter) {
        // Each filter setter changes one matcher and re-runs the whole chain at once, so the other
        // matchers' values stay in effect.
        mContainsFilterMatcher.filter = filter;

        filter();
    }

    public void setCategoryFilter(int filter) {
        mCategoryFilterMatcher.filter = filter;

        filter();
    }

    public void setSortFilter(SimonSortFilterMatcher.FilterType filterType) {
        mSortFilterMatcher.filter = filterType;

        filter();
    }

    private void filter() {
        // The result replaces the shown list and the view is told to redraw.
        mTenants = mFilter.filter();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTenants.size();
    }

    @Override
    public Object getItem(int position) {
        return mTenants.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Brand ids serve as row ids, although hasStableIds below reports them as unstable.
        return mTenants.get(position).getBrandId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Tenant tenant = mTenants.get(position);
        ViewHolder viewHolder;
        if(null == convertView) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_tenant, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.loadImage(TenantUtil.getLogoUrlFromTenant(tenant));
        viewHolder.tvStoreName.setText(ParamUtil.getSafeString(tenant.getName()));

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder headerViewHolder;
        if(null == convertView) {
            convertView = mLayoutInflater.inflate(R.layout.list_header, parent, false);
            headerViewHolder = new HeaderViewHolder(convertView);
            convertView.setTag(headerViewHolder);
        }
        else {
            headerViewHolder = (HeaderViewHolder) convertView.getTag();
        }

        //set header text as first char in name (none for a store without a name)
        String name = ParamUtil.getSafeString(mTenants.get(position).getName());
        // A tenant whose name is empty gets an empty header text instead of an initial.
        CharSequence headerText = name.length() == 0 ? "" : name.toUpperCase(Locale.getDefault()).subSequence(0, 1);
        headerViewHolder.text.setText(headerText);

        return convertView;
    }

    /**
     * The id is the character code of the upper-cased initial, e.g. 'B' gives 66, or 0 for a store
     * without a name.
     */
    @Override
    public long getHeaderId(int position) {
        // return the first character of the name as ID because this is what headers are based upon
        String name = ParamUtil.getSafeString(mTenants.get(position).getName());
        return name.length() == 0 ? 0 : name.toUpperCase(Locale.getDefault()).subSequence(0, 1).charAt(0);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private class HeaderViewHolder {
        private TextView text;

        private HeaderViewHolder(View view) {
            this.text = (TextView) view.findViewById(R.id.text_view_header);
        }
    }

    private class ViewHolder extends BaseCachedImageAdapterViewHolder {
        private TextView tvStoreName;

        private ViewHolder(View view) {
            super(mContext);
            cachedImageView = (ImageView) view.findViewById(R.id.image_view_store);
            tvStoreName = (TextView) view.findViewById(R.id.text_view_store_name);
            // Sets the inherited image view, scale values and transparent placeholder used when
            // the logo is loaded.
            scaleX = 40;
            scaleY = 40;
            defaultImage = android.R.color.transparent;
        }
    }
}
