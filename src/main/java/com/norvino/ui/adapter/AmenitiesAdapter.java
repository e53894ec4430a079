/*
 * Shows each amenity as a group row with its icon and name, plus one child row holding its
 * description. The list is read by index for every count, id and view, so row positions follow the
 * list passed in. Opening a group closes the one opened before it: onGroupExpanded collapses the
 * previous group through the list view and records the new position, and onGroupCollapsed clears
 * that record. getGroupView reads the recorded position to shade the open row light grey.
 */
package com.norvino.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvino.app.simonmalls.R;
import com.norvino.network.json.Amenity;
import com.norvino.ui.viewholder.BaseCachedImageAdapterViewHolder;
import com.norvino.util.ParamUtil;

import java.util.List;

/**
 * This class adapts a list of amenities into expandable groups with a single description child each.
 */
public class AmenitiesAdapter extends BaseExpandableListAdapter {
    private static final String TAG = AmenitiesAdapter.class.getSimpleName();

    // Context used for inflating and resources.
    private Context mContext;

    // Inflates layouts.
    private LayoutInflater mLayoutInflater;

    // Cached collection of list items.
    private List<Amenity> mAmenities;

    // Keeps track of the last expanded group.
    private int mLastExpandedGroupPosition = -1;

    // A reference to the ExpandableListView. Needed to collapse the previously expanded group.
    private ExpandableListView mExpandableListView;


    public AmenitiesAdapter(Context context, List<Amenity> amenities) {
        mContext = context;
        mAmenities = amenities;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * onGroupExpanded calls collapseGroup on the view passed here, so groups should only be
     * expanded on an adapter built with this constructor.
     */
    public AmenitiesAdapter(Context context, List<Amenity> amenities, ExpandableListView expandableListView) {
        this(context, amenities);
        mExpandableListView = expandableListView;
    }

    @Override
    public int getGroupCount() {
        return mAmenities.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mAmenities.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child object is the amenity's description; getChildrenCount is fixed at 1, so
        // childPosition is not read.
        return mAmenities.get(groupPosition).getDescription();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mAmenities.get(groupPosition).getAmenityId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id reuses the amenity id, which tells children apart within a group because
        // each group has exactly one child.
        return mAmenities.get(groupPosition).getAmenityId();
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from getAmenityId, so they follow the amenity rather than its position in the
        // list.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        Amenity amenity = (Amenity) getGroup(groupPosition);

        // A new row stores its ViewHolder as the tag and a recycled row reads it back, so every
        // row passed in must have been inflated here.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_amenities_main, viewGroup, false);

            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.loadImage(amenity.getIconUrl());
        viewHolder.tvAmenityName.setText(ParamUtil.getSafeString(amenity.getName()));

        // Simply set the background to indicate which item is expanded.
        if (groupPosition == mLastExpandedGroupPosition) {
            // Both branches set the colour on every bind, so a recycled row that was shaded as
            // open turns white again.
            view.setBackgroundColor(mContext.getResources().getColor(R.color.TabletLightGrey));
        } else {
            view.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        Amenity amenity = (Amenity) getGroup(groupPosition);

        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_amenities_child, viewGroup, false);
        }

        ((TextView) view.findViewById(R.id.description)).setText(ParamUtil.getSafeString(amenity.getDescription()));

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every amenity has exactly one child row, its description.
        return 1;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The description rows are not selectable.
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Example: with group 2 open, expanding group 5 collapses group 2 first and then records
        // 5. Expanding the group that is already recorded skips the collapse.
        if (groupPosition != mLastExpandedGroupPosition) {
            mExpandableListView.collapseGroup(mLastExpandedGroupPosition);
        }

        super.onGroupExpanded(groupPosition);

        // The position is recorded after the collapse, so getGroupView shades only the newly
        // opened row.
        mLastExpandedGroupPosition = groupPosition;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);

        // A collapsed group is no longer drawn as the expanded one.
        if (groupPosition == mLastExpandedGroupPosition) {
            // After the reset to -1, no row is shaded until another group is expanded.
            mLastExpandedGroupPosition = -1;
        }
    }

    /**
     * Inner view holder class for maintaining references to the complex view elements needed to displaying
     * amenity content.
     */
    private class ViewHolder extends BaseCachedImageAdapterViewHolder {
        private TextView tvAmenityName;

        private ViewHolder(View view) {
            super(mContext);
            // This is the image view the base class fills when getGroupView calls loadImage.
            cachedImageView = (ImageView) view.findViewById(R.id.image_view_amenity);
            tvAmenityName = (TextView) view.findViewById(R.id.text_view_amenity_name);

            // Set image dimensions.
            scaleX=25;
            // Sets the base class's scale values so the icon is sized 25 by 25, with a transparent
            // image as the default.
            scaleY=25;

            defaultImage = android.R.color.transparent;
        }
    }
}
