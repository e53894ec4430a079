/*
 * Backs an Android list of deals. The constructor sorts the supplied ShowcaseItem list by the
 * chosen sort type and inserts ShowcaseItemTextHeader rows into that same list, so headers and
 * deals share one index space. getItemViewType and getView tell the two row kinds apart by
 * instanceof. Headers are drawn through the inherited getHeaderView and deals through
 * ShowcaseItemViewHolder. Each header row resets the inherited alternating-background counter.
 */
package com.bradeno.list.utils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradeno.app.simonmalls.ActivityUtil;
import com.bradeno.app.simonmalls.bo.ShowcaseItem;
import com.norvino.app.simonmalls.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class DealListAdapter extends BaseListAdapter {
	public ArrayList<ShowcaseItem> showcaseItems;
	protected Activity ctx;

	/**
	 * The field keeps the caller's own list reference, so the caller's list is sorted and gets
	 * header rows inserted. Any other sort type leaves the list in its given order, with no
	 * headers.
	 */
	public DealListAdapter(Activity ctx,ArrayList<ShowcaseItem> showcaseItems,ActivityUtil.SortType sortType) {
		super(ctx);
		this.ctx = ctx;
		this.showcaseItems = new ArrayList<ShowcaseItem>();
		this.showcaseItems = showcaseItems;
        switch(sortType)
        {
        case RECOMMEND:
        	Collections.sort(this.showcaseItems, new RecommendComparator());
        	// Sorting ascending and then reversing puts the highest recommend count first. The
        	// single header is added at index 0 after the reverse, so it stays on top.
        	Collections.reverse(this.showcaseItems);//DESC
    		this.showcaseItems.add(0, new ShowcaseItemTextHeader("Recommended"));
        	break;
        case AZ:
    		Collections.sort(this.showcaseItems, new AZComparator());
    		addAlphaHeader(false);
        	break;
        case AZTITLE:
        	Collections.sort(this.showcaseItems, new AZTitleComparator());
        	addAlphaHeader(true);
        	break;
        case AZNOHEADER:
        	Collections.sort(this.showcaseItems, new AZTitleComparator());
        	break;
        case ENDDATE:
        	Collections.sort(this.showcaseItems, new EndDateComparator());
        	addDateheader();
        	break;
        default:
        	break;
        }
	}
	

	
	/**
	 * Walks a copy because it inserts into the real list; position tracks the index in the growing
	 * list, stepping once more for each inserted header. For Apple, avis, Bose: header A at 0,
	 * Apple 1, avis 2 (case ignored), header B 3, Bose 4. An empty name makes substring throw.
	 */
	private void addAlphaHeader(boolean useTitle)
	{
		String tmpChar = "";
		String tmpName = "";
		ArrayList<ShowcaseItem> tmpItems = (ArrayList<ShowcaseItem>) showcaseItems.clone();
		int position = 0;
		String currentHeader = "";
		for(ShowcaseItem si:tmpItems)
		{
			if(!useTitle)
			{
				tmpName = si.altTenantName;	
			}
			else
			{
				tmpName = si.title;
			}
			tmpChar = tmpName.substring(0, 1);
			if(!tmpChar.equalsIgnoreCase(currentHeader))
			{
				currentHeader = tmpChar;
				showcaseItems.add(position++, new ShowcaseItemTextHeader(currentHeader.toUpperCase()));
			}
			position++;
		}
	}

/**
 * Inserts a header before each run of deals sharing an end day, using the same position
 * bookkeeping as addAlphaHeader, labelled in month-day-year form. A parse failure stops the loop,
 * keeps the headers already added and is only logged.
 */
private void addDateheader()
{
	ArrayList<ShowcaseItem> tmpItems = (ArrayList<ShowcaseItem>) showcaseItems.clone();
	int position = 0;
	String currentHeader = "";
	SimpleDateFormat formatter;
	formatter = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat formatterOut;
	formatterOut = new SimpleDateFormat("MMM dd, yyyy");
	Date date;
	String tmpDate;
	try 
	{
		for(ShowcaseItem si:tmpItems)
		{
			date = formatter.parse(si.endDate);
			tmpDate = date.toLocaleString();
			if(!tmpDate.equals(currentHeader))
			{
				currentHeader = tmpDate;
				showcaseItems.add(position++, new ShowcaseItemTextHeader(formatterOut.format(date)));
			}
			position++;
		}
	
	} 
	catch (Exception e) 
	{
		Log.e("SimonApp", "addDateheader failed to add header for date");
	}
}
	
	@Override
	public int getCount() {
		return showcaseItems.size();
	}

	@Override
	public Object getItem(int position) {
		return showcaseItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Headers are type 0 and deals type 1, matching getViewTypeCount. A recycled view handed
		// to getView is therefore built for the same row kind, and its tag cast holds.
		ShowcaseItem i = showcaseItems.get(position);
		return (i instanceof ShowcaseItemTextHeader ? 0 : 1);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShowcaseItem i = showcaseItems.get(position);

		if (i instanceof ShowcaseItemTextHeader)
		{
			ShowcaseItemTextHeader item = (ShowcaseItemTextHeader) i;
			convertView = getHeaderView(convertView, item.headerText);
			// The first deal below each header gets the first background again.
			resetHighlight();
		}
		else
		{
			ShowcaseItemViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_deal, null);
				viewHolder = new ShowcaseItemViewHolder(convertView);
			}
			else
			{
				viewHolder = (ShowcaseItemViewHolder) convertView.getTag();
			}
			viewHolder.setDate(i.startDateDisplay,i.endDateDisplay);
			viewHolder.setDesc(i.altTenantName,i.title);
			viewHolder.recommendTextView.setText(i.getRecommend());

			super.highlightRow(convertView);
		}
		return convertView;
	}

	static protected class ShowcaseItemViewHolder {
		TextView dateTextView;
		TextView descTextView;
		TextView recommendTextView;
		public ShowcaseItemViewHolder(View view) {
			dateTextView = (TextView) view.findViewById(R.id.text_view_date);
			descTextView = (TextView) view.findViewById(R.id.text_view_desc);
			recommendTextView = (TextView) view.findViewById(R.id.text_view_recommend);

			view.setTag(this);
		}

		public void setDate(String startDate, String endDate) {
			dateTextView.setText(startDate + "-" + endDate);
		}

		/**
		 * The tenant name and a dash separator are prefixed only when a tenant name is set.
		 */
		public void setDesc(String altTenantName, String title) {
			if(null != altTenantName)
			{
				descTextView.setText(altTenantName + " - " +title);
			}
			else
			{
				descTextView.setText(title);
			}
		}
	}

	private static class RecommendComparator implements Comparator<ShowcaseItem> {
		
		/**
		 * A null or non-numeric recommends value counts as 0, so such items sort lowest.
		 */
		public int compare(ShowcaseItem object1, ShowcaseItem object2) {
			int result = 0;
			int rec1 = 0;
			int rec2 = 0;
			
				try
				{
					rec1 = Integer.parseInt(object1.recommends);
				}
				catch ( Exception ex)
				{
				}
				
				try
				{
					rec2 = Integer.parseInt(object2.recommends);
				}
				catch ( Exception ex)
				{
				}

			if(rec1 == rec2)
			{
				result = 0;
			}	
			else
			{
				result = (rec1 < rec2) ? -1 : 1;
			}
			return result;
		}
	}

	
	private static class AZComparator implements Comparator<ShowcaseItem> {

		@Override
		public int compare(ShowcaseItem object1, ShowcaseItem object2) {
			// compareIsSpecial returns 9 only when neither name starts with a quote or '#'.
			// Otherwise a special name compares greater and sorts after ordinary ones, and two
			// special names compare equal.
			String str1 = object1.altTenantName.toUpperCase();
			String str2 = object2.altTenantName.toUpperCase();
			int result = compareIsSpecial(str1, str2);
			if (9 == result) {
				result = str1.compareTo(str2);
			}
			return result;
		}
	}
	
	private static class AZTitleComparator implements Comparator<ShowcaseItem> {
		
		@Override
		public int compare(ShowcaseItem object1, ShowcaseItem object2) {
			return object1.title.toUpperCase().compareTo(object2.title.toUpperCase());
		}
	}
	private static class EndDateComparator implements Comparator<ShowcaseItem> {
		
		@Override
		public int compare(ShowcaseItem object1, ShowcaseItem object2) {
			// On a parse failure the pair is logged and treated as equal.
			SimpleDateFormat formatter;
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			int result = 0;
			Date date1;
			Date date2;
			try
			{
			date1 = formatter.parse( object1.endDate );
			date2 = formatter.parse( object2.endDate );
			result = date1.compareTo(date2);
			}
			catch (Exception ex)
			{
				Log.e("SimonApp", "EndDateComparator failed to sort date",ex);
				Log.e("SimonApp", object1.endDate);
				Log.e("SimonApp", object2.endDate);
			}
			return result;
		}
	}
}
