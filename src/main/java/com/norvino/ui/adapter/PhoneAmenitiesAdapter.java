/*
 * Feeds an expandable list where each amenity is one group with exactly one child. The group row
 * shows the amenity's icon and name, and expanding it reveals a single text row with its
 * description. All lookups index the same amenity list by group position, and the child position
 * is never read because there is only one child. Group and child ids both come from the amenity
 * id.
 */
package com.norvino.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvino.app.simonmalls.R;
import com.norvino.network.json.Amenity;
import com.norvino.ui.viewholder.BaseCachedImageAdapterViewHolder;
import com.norvino.util.ParamUtil;

import java.util.List;

public class PhoneAmenitiesAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "AmenitiesAdapter";

    private List<Amenity> mAmenities;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public PhoneAmenitiesAdapter(Context context, List<Amenity> amenities) {
        mContext = context;
        mAmenities = amenities;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The only child of a group is its description, so the child position is not needed.
        return mAmenities.get(groupPosition).getDescription();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mAmenities.get(groupPosition).getAmenityId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child reuses its group's amenity id, since each group holds exactly one child.
        return mAmenities.get(groupPosition).getAmenityId();
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids let the list keep expanded groups matched to the same amenities when the data
        // changes.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Amenity amenity = (Amenity) getGroup(groupPosition);
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_amenities_main, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The icon is loaded through the inherited holder; the name goes through
        // ParamUtil.getSafeString so a missing name still yields text.
        viewHolder.loadImage(amenity.getIconUrl());
        viewHolder.tvAmenityName.setText(ParamUtil.getSafeString(amenity.getName()));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Amenity amenity = (Amenity) getGroup(groupPosition);
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_amenities_child, parent, false);
        }

        TextView tv = (TextView) convertView;
        // The description is read from the group's amenity, the same value getChild returns.
        tv.setText(ParamUtil.getSafeString(amenity.getDescription()));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The description row cannot be selected; only the group row responds.
        return false;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child: its description.
        return 1;
    }

    private class ViewHolder extends BaseCachedImageAdapterViewHolder {
        private TextView tvAmenityName;

        private ViewHolder(View view) {
            super(mContext);
            cachedImageView = (ImageView) view.findViewById(R.id.image_view_amenity);
            tvAmenityName = (TextView) view.findViewById(R.id.text_view_amenity_name);
            // Sets the inherited image view, scale values and transparent placeholder used when
            // the icon is loaded.
            scaleX = 25;
            scaleY = 25;
            defaultImage = android.R.color.transparent;
        }
    }
}
