package com.norvino.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvino.app.simonmalls.R;
import com.norvino.network.json.Content;
import com.norvino.ui.adapter.filter.CategoryFilterMatcher;
import com.norvino.ui.adapter.filter.Filter;
import com.norvino.ui.adapter.filter.SimonSortFilterMatcher;
import com.norvino.ui.util.ContentUtil;
import com.norvino.ui.viewholder.BaseCachedImageAdapterViewHolder;
import com.norvino.util.ParamUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows content items after category and sort filtering. mContents always holds the filtered
 * result, not the full list.
 */
public class ContentAdapter extends BaseAdapter {

	private static final String TAG = ContentAdapter.class.getSimpleName();
	private Context mContext;
	private List<Content> mContents;

	/**
	 * Accessed by the Filter through addFilter and changed directly by the setters below; any
	 * change needs filter() to refresh the view.
	 */
	CategoryFilterMatcher.ContentCategoryFilterMatcher mCategoryFilterMatcher;
	SimonSortFilterMatcher.SimonContentSortFilterMatcher mSortFilterMatcher;

    private Filter<Content> mFilter;

	private LayoutInflater mLayoutInflater;
	private Integer mDefaultContentListIcon = null;

	public ContentAdapter(Context context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContents = new ArrayList<Content>();

        // Create the content filters.
        mCategoryFilterMatcher = new CategoryFilterMatcher.ContentCategoryFilterMatcher();
        mSortFilterMatcher = new SimonSortFilterMatcher.SimonContentSortFilterMatcher();
        // The Filter is created with the empty starting list; setContents replaces its items
        // later.
        mFilter = new Filter<>(mContents);
        mFilter.addFilter(mCategoryFilterMatcher);
        mFilter.addFilter(mSortFilterMatcher);
	}

	/**
	 * Returns the unfiltered items held by the filter, not the rows that are displayed.
	 */
	public List<Content> getContents() {
		return mFilter.getItems();
	}

    /**
     * Updates the items in the adapter. Use this method in place of creating a new adapter
     * when the data changes.
     */
	public void setContents(List<Content> contentsList) {

        // Update the list of items.
        if ( ParamUtil.checkObject(contentsList) ) {
            // A null list is replaced with an empty list, so filtering always has a list to work
            // on.
            mFilter.setItems(contentsList);
        } else {
            mFilter.setItems(new ArrayList<Content>());
        }
        // Initiate a filter call to update the data in the view.
        filter();
    }

    /**
     * This method clears the category and sort filters so the full list of contents items are used.
     */
    public void clearFilters() {
        // -1 turns category matching off; ALL turns sort filtering off.
        mCategoryFilterMatcher.filter = -1;
        mSortFilterMatcher.filter = SimonSortFilterMatcher.FilterType.ALL;
        filter();
    }

    public void setCategoryFilter(int categoryId) {
        mCategoryFilterMatcher.filter = categoryId;
        filter();
    }

    public void setSortFilter(SimonSortFilterMatcher.FilterType filterType) {
        mSortFilterMatcher.filter = filterType;
        filter();
    }

    /**
     * This method filters the contents with the current filters and sets the data in the view.
     */
    private void filter() {
        // Filter the contents.
        mContents = mFilter.filter();
        // Display the data.
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return mContents.size();
	}

	@Override
	public Object getItem(int position) {
		return mContents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows are identified by brand id, so several contents from the same brand get the same
		// id.
		return mContents.get(position).getBrandId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Content content = mContents.get(position);

		// Initialize a view holder
		ViewHolder viewHolder;

		// Inflate the layout and get the view holder
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_content, parent, false);

			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A recycled holder keeps the last default image it was given. When no icon is set, the
		// holder's own transparent default is used.
		if (mDefaultContentListIcon != null) {
			viewHolder.defaultImage = mDefaultContentListIcon;
		}
		
		// Use the shared image cache helper method to load the image.
		viewHolder.loadImage(content.getLogo());

		// Set content title and detail text.
		viewHolder.contentTitleTextView.setText(ParamUtil.getSafeString(content.getTitle()));
		viewHolder.contentDetailTextView.setText(ParamUtil.getSafeString(getDetailString(content)));

		return convertView;
	}
	
	public void setDefaultContentListIcon(Integer id) {
		mDefaultContentListIcon = id;
	}

	private String getDetailString(Content content) {

		String detailText = "";
		// Only build the detail for a non-null content.
		if (ParamUtil.checkObject(content)) {

			// Retrieve the location name from the content.
			String locationName = ContentUtil.getLocationNameFromContent(content);
			if (ParamUtil.checkString(locationName)) {
				// Example: location "Food Court" and expire date "2020-05-01T00:00:00" give "at
				// Food Court - ends 2020-05-01".
				detailText = "at " + locationName + " ";
			}

			// Get an "Ends" string containing the end date.
			String endsDateString = getExpires(content);
			if (ParamUtil.checkString(endsDateString)) {
				if (ParamUtil.checkString(detailText)) {
					detailText += "- ";
				}
				detailText += endsDateString;
			}
		}
		return detailText;
	}

	private String getExpires(Content content) {
		// Build the "ends" string only when the content has an expire date.
		String endsDateString = "";
		if (ParamUtil.checkObject(content)) {

			// Retrieve the expire date from the content and keep only the date part.
			String expireDate = content.getExpireDate();
			if (ParamUtil.checkString(expireDate)) {
				int tIndex = expireDate.indexOf("T");
				// Only the text before the first "T" is kept. If the "T" is at index 0, or there
				// is none, the whole string is used.
				if (tIndex > 0) {
					endsDateString = expireDate.substring(0, tIndex);
				} else {
					endsDateString = expireDate;
				}
				endsDateString = "ends " + endsDateString;
			}
		}

		return endsDateString;
	}

	private class ViewHolder extends BaseCachedImageAdapterViewHolder {

		private TextView contentTitleTextView;
		private TextView contentDetailTextView;

		private ViewHolder(View view) {
			super(mContext);
			cachedImageView = (ImageView) view.findViewById(R.id.image_view_content);
			contentTitleTextView = (TextView) view.findViewById(R.id.text_view_content_title);
			contentDetailTextView = (TextView) view.findViewById(R.id.text_view_content_detail);

			// Set image dimensions.
			scaleX = 40;
			scaleY = 40;

			defaultImage = android.R.color.transparent;
		}
	}
}
