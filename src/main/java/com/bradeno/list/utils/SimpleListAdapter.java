/*
 * Shows plain strings under letter headers. The array constructor wraps each string in a
 * SimpleItem, sorts them case-insensitively and inserts a SimpleHeader before each new first
 * letter. getItemViewType and getView separate headers from rows by instanceof, drawing headers
 * through the inherited getHeaderView and rows with the list_item layout. Header rows reset the
 * alternating background counter.
 */
package com.bradeno.list.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvino.app.simonmalls.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SimpleListAdapter extends BaseListAdapter {

	ArrayList<SimpleItem> items = new ArrayList<SimpleItem>();

	public SimpleListAdapter(Context ctx) {
		super(ctx);
	}
	public SimpleListAdapter(Context ctx,String[] strItems) {
		super(ctx);
		items = new ArrayList<SimpleItem>();
		for(String str : strItems)
		{
			items.add(new SimpleItem(str));
		}
		if( null !=items)
		{
			// A lone entry equal, ignoring case, to the SearchNotFound string is left unsorted and
			// without a header. An empty array passes this test but gets no headers.
			if(1!= items.size() || !items.get(0).itemText.equalsIgnoreCase(ctx.getString(R.string.SearchNotFound)))
			{
				Collections.sort(items, new AZComparator());
				addAlphaHeader();
			}
		}
	}

	
	/**
	 * Uses the same copy-and-position scheme as the deal adapter: each inserted header shifts
	 * later rows, so position steps once more. An empty string makes substring throw.
	 */
	private void addAlphaHeader()
	{
		String tmpChar = "";
		String tmpName = "";
		ArrayList<SimpleItem> tmpItems = (ArrayList<SimpleItem>) items.clone();
		int position = 0;
		String currentHeader = "";
		for(SimpleItem si:tmpItems)
		{

				tmpName = si.itemText;	

			tmpChar = tmpName.substring(0, 1);
			if(!tmpChar.equalsIgnoreCase(currentHeader))
			{
				currentHeader = tmpChar;
				items.add(position++, new SimpleHeader(currentHeader.toUpperCase()));
			}
			position++;
		}
	}

	@Override
	public int getCount() {
		return null!= items ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null!= items ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		SimpleItem i = items.get(position);
		return (i instanceof SimpleHeader ? 0 : 1);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleItem i = items.get(position);

		if (i instanceof SimpleHeader)
		{
			SimpleHeader item = (SimpleHeader) i;
			convertView = getHeaderView(convertView, item.headerText);
			// Restarts the background alternation for the rows below this header.
			resetHighlight();
		}
		else
		{
			SimpleItemHolder sih = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				sih = new SimpleItemHolder(convertView);
			}
			else
			{
				sih = (SimpleItemHolder) convertView.getTag();
			}
			sih.itemView.setText(i.itemText);
			
			super.highlightRow(convertView);
		}
		return convertView;
	}
	
	private static class SimpleItemHolder
	{
		public TextView itemView;
		public SimpleItemHolder(View v)
		{
			itemView = (TextView) v.findViewById(R.id.text_view_item);
			itemView.setTag(this);
		}
	}

	private static class AZComparator implements Comparator<SimpleItem> {
		public int compare(SimpleItem object1, SimpleItem object2) {
			String str1 = object1.itemText.toUpperCase();
			String str2 = object2.itemText.toUpperCase();
			return str1.compareTo(str2);
		}
	}
}
