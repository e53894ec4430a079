package com.norvino.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvino.app.simonmalls.R;
import com.norvino.network.CachedImageDownloader;
import com.norvino.network.json.Content;
import com.norvino.network.json.ContentLocation;
import com.norvino.ui.ContentActivity;
import com.norvino.ui.ContentDetailsActivity;
import com.norvino.util.ParamUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter to manage ALL current Simon Deals, News, and Events in a Recycler.
 */
public class ContentRecyclerAdapter extends RecyclerView.Adapter<ContentRecyclerAdapter.AdGalleryViewHolder> {

    private static final String TAG = ContentRecyclerAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Always a copy owned by the adapter. The array passed in is never changed by it.
     */
    private ArrayList<Content> mContents;

    /**
     * Simple Adapter Constructor to initialize and assign variables need to construct an
     * ad gallery
     * @param context The context
     * @param contents A collection of the current deals, news, and events
     */
    public ContentRecyclerAdapter(Context context, Content[] contents) {
        mContext = context;
        if (contents != null) {
            // A null array leaves the list empty and sends no notification.
            updateAdGallery(contents);
        } else {
            mContents = new ArrayList<>();
        }
    }

    /**
     * Updates the list of contents, then notifies the dataset changes
     * @param contents A collection of the current deals, news, and events
     */
    public void updateAdGallery(Content[] contents) {

        // A null array is ignored, so the current items stay on screen.
        if (contents != null) {
            //convert the array of contents to list and assign it to contents
            mContents = new ArrayList<>(Arrays.asList(contents));
            notifyDataSetChanged();
        }
    }

    @Override
    public AdGalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflate from a resource the view that represents our individual ad
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ad_gallery_item, null);

        // Return an ad gallery view holder passed with the recycled view
        return new AdGalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdGalleryViewHolder holder, int position) {

        // Start by clearing the title view
        holder.adTitleView.setText("");

        // Start by clearing the subtitle view
        holder.adSubTitleView.setText("");

        // A type other than deal, news or event leaves the recycled image unchanged. A null type
        // throws here.
        if (mContents.get(position).getType().equalsIgnoreCase("deal")) {

            holder.adImage.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.deal_icon));
        } else if (mContents.get(position).getType().equalsIgnoreCase("news")) {

            holder.adImage.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.news_icon));
        } else if (mContents.get(position).getType().equalsIgnoreCase("event")) {

            holder.adImage.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.event_icon));
        }

        // Use the first photo in the image list
        if (ParamUtil.checkList(mContents.get(position).getImages())) {

            String imageUrl = mContents.get(position).getImages().get(0);

            // Ensure the url is good
            if (ParamUtil.checkString(imageUrl)) {

                // The first image replaces the type icon once it has downloaded, scaled to 150 by
                // 200.
                CachedImageDownloader.load(mContext, holder.adImage)
                        .scaleDownloadedImage(150, 200)
                        .defaultImage(android.R.color.transparent)
                        .execute(imageUrl);
            }
        }

        // Create a standard format for displaying these contents
        // The title is of type string we can set it directly
        if (ParamUtil.checkString(mContents.get(position).getTitle())) {

            holder.adTitleView.setText(mContents.get(position).getTitle());
        }

        StringBuffer sb = new StringBuffer();
        // Build the subtitle from the location name and the expire date

        if (ParamUtil.checkObject(mContents.get(position).getLocations())) {

            // The subtitle appears only when the first location has a name. Without one, the date
            // is not shown either.
            if (ParamUtil.checkList(mContents.get(position).getLocations())) {
                if (ParamUtil.checkString(mContents.get(position).getLocations().get(0).getLocationName())) {

                    sb.append(mContents.get(position).getLocations().get(0).getLocationName());

                    // Check to see if the ad expires
                    if (ParamUtil.checkString(mContents.get(position).getExpireDate())) {
                        // "HH" reads the 24-hour clock. Example:
                        // "2020-05-01T18:00:00" gives the subtitle "Food Court - ends 05/01".
                        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                        Date endDate = null;

                        try {
                            // An expire date that cannot be parsed leaves out the " - ends" part
                            // but keeps the location.
                            endDate = inputDateFormat.parse(mContents.get(position).getExpireDate());
                        } catch (ParseException e) {
                            // Unparseable - do nothing.
                        }

                        if (endDate != null) {

                            // Date is good so use this as our output date
                            SimpleDateFormat outputDateFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());

                            sb.append(" - ends ");
                            sb.append(outputDateFormat.format(endDate));
                        }
                    }

                    // Assign the subtitle the value of the string buffer containing
                    // the location and date strings
                    holder.adSubTitleView.setText(sb.toString());
                }
            }
        }

        // This is set so we can reference this inside the on click listener
        holder.adLayout.setTag(mContents.get(position));

        holder.adLayout.setClickable(true);
        // Set the click listener for this ad section
        holder.adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The activity type is chosen using the position captured at bind time. If the
                // list changes without a rebind, it can come from a different item than the tag.
                if (mContents.get(position).getType().equalsIgnoreCase("deal")) {

                    // Show the activity for this deal
                    ContentDetailsActivity.show(mContext, (Content) view.getTag(), ContentActivity.ContentType.DEALS);

                } else if (mContents.get(position).getType().equalsIgnoreCase("news")){

                    // Show the activity for this news
                    ContentDetailsActivity.show(mContext, (Content) view.getTag(), ContentActivity.ContentType.NEWS);

                } else if (mContents.get(position).getType().equalsIgnoreCase("event")){

                    // Show the activity for this event
                    ContentDetailsActivity.show(mContext, (Content) view.getTag(), ContentActivity.ContentType.EVENTS);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mContents.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    @Override
    public long getItemId(int position) {
        // Only used if stable ids are turned on. Items from the same brand would then share an id.
        return mContents.get(position).getBrandId();
    }

    @Override
    public void onViewRecycled(AdGalleryViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onViewAttachedToWindow(AdGalleryViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(AdGalleryViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public static class AdGalleryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout adLayout;
        ImageView adImage;
        TextView adTitleView;
        TextView adSubTitleView;

        /**
         * Creates a view holder for a recycled gallery view
         * @param view a view assigned from a recycler view
         */
        public AdGalleryViewHolder(View view) {
            super(view);
            adLayout = (RelativeLayout) view.findViewById(R.id.ad_layout);
            adImage = (ImageView) view.findViewById(R.id.ad_image);
            adTitleView = (TextView) view.findViewById(R.id.ad_title_view);
            adSubTitleView = (TextView) view.findViewById(R.id.ad_subtitle_view);
        }
    }
}
