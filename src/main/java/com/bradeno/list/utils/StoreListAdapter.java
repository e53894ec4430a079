/*
 * Shows a list of Tenant rows grouped under header rows, sorted A to Z, by recommendation count or
 * by category. The constructor keeps a header-free copy of the input in origItems and then calls
 * sortList. sortList reorders items and inserts TenantTextHeader entries. setFilter rebuilds items
 * from that copy, keeps matching tenants and sorts them again. The list view then reads items
 * through getCount, getItemViewType and getView, which bind headers and tenant rows to separate
 * recycled views.
 */
package com.bradeno.list.utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradeno.app.simonmalls.ActivityUtil;
import com.bradeno.app.simonmalls.bo.Tenant;
import com.norvino.app.simonmalls.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Adapter for Store List
 * 
 */
public class StoreListAdapter extends BaseListAdapter {

    protected Activity ctx;
    /**
     * Copy of the tenants taken before sortList runs, so it never holds headers; setFilter starts
     * from it on every call.
     */
    public ArrayList<Tenant> origItems = null;
    /**
     * The rows on screen: tenants mixed with TenantTextHeader entries, in display order.
     */
    public ArrayList<Tenant> items = new ArrayList<Tenant>();
    private ActivityUtil.SortType sortType;

    public StoreListAdapter(final Activity ctx, final ArrayList<Tenant> items, ActivityUtil.SortType sortType) {
        super(ctx);
        this.ctx = ctx;
        this.items = items;
        // The clone must come before sortList, because the AZ and RECOMMEND cases sort and insert
        // into the passed list itself.
        this.origItems = (ArrayList<Tenant>) items.clone();
        this.sortType = sortType;
        
        sortList();
    }
    
    /**
     * Each case leaves headers at the positions where getView expects them.
     */
    private void sortList() {
        switch(sortType) {
            case AZ:
                Collections.sort(items, new AZComparator());
                addAlphaHeader();
                break;
            case RECOMMEND:
                // The sort, reverse, stable sort, reverse sequence gives highest recommends first,
                // with ties in A to Z order: A(5), B(5), C(2) becomes C,B,A, then C(2),B(5),A(5),
                // then A(5),B(5),C(2).
                Collections.sort(items, new AZComparator());
                Collections.reverse(items);

                Collections.sort(items, new RecommendComparator());

                Collections.reverse(items);
                items.add(0, new TenantTextHeader("Recommended"));
                break;
            case CATEGORY:
                Collections.sort(items, new AZComparator());
                // Unlike the other cases, this replaces items with a new list.
                items = addCatHeader();
                break;
        }
    }

    public void setFilter(final String filter) {
        // Restoring from the copy drops earlier filtering and headers. A null or empty filter
        // leaves this copy, unsorted, as the result.
        items = (ArrayList<Tenant>) origItems.clone();
        
        // Filter
        if (filter != null && !"".equals(filter)) {
            ArrayList<Tenant> tmp = new ArrayList<Tenant>();
            for (Tenant t : items) {
                // Matching ignores case and looks for the filter anywhere in the name.
                if (!(t instanceof TenantTextHeader) && t.tenantName.toUpperCase().contains(filter.toUpperCase())) {
                    tmp.add(t);
                }
            }
            
            // A single placeholder tenant with no ID carries the not-found text; getView hides its
            // icons because the ID is null.
            if (tmp.size() == 0) {
                Tenant none = new Tenant();
                none.tenantName = ctx.getString(R.string.SearchNotFound);
                tmp.add(none);
                items = tmp;
            } else {
                items = tmp;
                sortList();
            }
        }
        
        notifyDataSetChanged();
    }

    
    
    /**
     * When compareIsSpecial returns 9, plain upper-case string order decides.
     */
    private static class AZComparator implements Comparator<Tenant> {

        public int compare(Tenant item1, Tenant item2) {
            String name1 = item1.tenantName.toUpperCase();
            String name2 = item2.tenantName.toUpperCase();
            
            int res = compareIsSpecial(name1, name2);
            if (res == 9) {
                res = name1.compareTo(name2);
            }
            
            return res;
        }
    }
    
    private static class RecommendComparator implements Comparator<Tenant> {

        public int compare(Tenant item1, Tenant item2) {
            int recommend1 = 0;
            int recommend2 = 0;
            // A missing or unparsable recommends value counts as 0.
            try {
                recommend1 = Integer.parseInt(item1.recommends);
            } catch (Exception e) {
            }
            try {
                recommend2 = Integer.parseInt(item2.recommends);
            } catch (Exception e) {
            }
            
            int result = 0;
            if (recommend1 == recommend2) {
                result = 0;
            } else if (recommend1 < recommend2) {
                result = -1;
            } else {
                result = 1;
            }
            return result;
        }
    }

    /**
     * Inserts into items while iterating a clone. i counts the rows already placed, and each
     * inserted header shifts it one more. For Apple, Avon, Best, headers go in at 0 and 3, giving
     * A, Apple, Avon, B, Best.
     */
    private void addAlphaHeader() {
        ArrayList<Tenant> clone = (ArrayList<Tenant>) items.clone();
        int i = 0;
        String currentHeader = "";
        for (Tenant item : clone) {
            String tmpChar = item.tenantName.substring(0, 1);
            if (!tmpChar.equalsIgnoreCase(currentHeader)) {
                currentHeader = tmpChar;
                items.add(i, new TenantTextHeader(currentHeader.toUpperCase()));
                i++;
            }
            i++;
        }
    }
    
    /**
     * Groups tenants by each category value, so a tenant in two categories appears under both
     * headers.
     */
    private ArrayList<Tenant> addCatHeader() {
        ArrayList<Tenant> result = new ArrayList<Tenant>();
        
        HashMap<String, ArrayList<Tenant>> map = new HashMap<String, ArrayList<Tenant>>();
        for (Tenant item : items) {
            for (String name : item.categories.values()) {
                ArrayList<Tenant> tmp = map.get(name);
                if (tmp == null) {
                    tmp = new ArrayList<Tenant>();
                    map.put(name, tmp);
                }
                tmp.add(item);
            }
        }
        
        // Keys from the map are unique, so each category gets exactly one header.
        ArrayList<String> names = new ArrayList<String>(map.keySet());
        Collections.sort(names);

        String currentHeader = "";
        for (String name : names) {
            if (!name.equals(currentHeader)) {
                currentHeader = name;
                result.add(new TenantTextHeader(name));
            }
            ArrayList<Tenant> tmp = map.get(name);
            Collections.sort(tmp, new AZComparator());
            result.addAll(tmp);
        }
        
        return result;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public int getItemViewType(int position) {
        final Tenant item = items.get(position);
        // 0 marks headers and 1 marks tenant rows. This matches getViewTypeCount, so a recycled
        // convertView always belongs to the same kind of row.
        return item instanceof TenantTextHeader ? 0 : 1;
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Tenant tenant = items.get(position);
        if (tenant instanceof TenantTextHeader) {
            final TenantTextHeader itemHeader = (TenantTextHeader) tenant;
            convertView = getHeaderView(convertView, itemHeader.headerText);
            resetHighlight();
        } else {
            TenantViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_store, null);
                holder = new TenantViewHolder(convertView);
            } else {
                // A recycled tenant row always carries the holder that its constructor stored as
                // the view's tag.
                holder = (TenantViewHolder) convertView.getTag();
            }
            
            if (tenant != null && tenant.tenantName != null) {
                TextView textView = (TextView) convertView.findViewById(R.id.text_view_title);
                // This prefix marks the not-found placeholder, which gets smaller text.
                if (tenant.tenantName.startsWith("We are sorry")) {
                    textView.setTextSize(14);
                    textView.setTextAppearance(ctx, android.R.attr.textAppearanceSmall);
                } else {
                    textView.setTextAppearance(ctx, android.R.attr.textAppearanceMedium);
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
            
            // Only rows with a non-empty ID show the recommend count and icons. Other rows hide
            // them so that a recycled view does not keep a previous tenant's state.
            if (tenant.tenantID != null && tenant.tenantID.length() > 0) {
                holder.setTitle(tenant.tenantName, tenant.nowOpen);
                holder.recommendTextView.setVisibility(View.VISIBLE);
                holder.iconImageView.setVisibility(View.VISIBLE);
                holder.recommendImageView.setVisibility(View.VISIBLE);
                
                holder.recommendTextView.setText(tenant.getRecommend());
                holder.setImageState(tenant.hasDeal);
            } else {
                holder.setTitle(tenant.tenantName, "");
                holder.recommendTextView.setVisibility(View.INVISIBLE);
                holder.iconImageView.setVisibility(View.INVISIBLE);
                holder.setImageState("false");
                holder.recommendImageView.setVisibility(View.INVISIBLE);
            }
            
            highlightRow(convertView);
        }

        return convertView;
    }
    
    /**
     * Caches the child views of one tenant row so that findViewById runs only when a row is
     * inflated.
     */
    public static class TenantViewHolder {
        
        TextView titleTextView;
        TextView recommendTextView;
        ImageView iconImageView;
        ImageView recommendImageView;
        
        public TenantViewHolder(View v) {
            titleTextView = (TextView) v.findViewById(R.id.text_view_title);
            recommendTextView = (TextView) v.findViewById(R.id.text_view_recommend);
            iconImageView = (ImageView) v.findViewById(R.id.image_view_icon);
            recommendImageView = (ImageView) v.findViewById(R.id.image_view_recommend);
            v.setTag(this);
        }
        
        /**
         * Appends the open marker only when nowOpen equals "true", ignoring case.
         */
        public void setTitle(String storeName, String nowOpen) {
            String tmp = storeName;
            if ("true".equalsIgnoreCase(nowOpen)) {
                tmp += "    (Now Open)";
            }
            titleTextView.setText(tmp);
        }
        
        /**
         * The icon shows only for a "true" flag, ignoring case; anything else, null included,
         * hides it.
         */
        public void setImageState(String state) {
            if ("true".equalsIgnoreCase(state)) {
                iconImageView.setVisibility(View.VISIBLE);
            } else {
                iconImageView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
