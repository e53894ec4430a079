package com.bradeno.list.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvino.app.simonmalls.R;

/**
 * Shared base for the sectioned list adapters: header rows reuse one view holder, and item rows
 * alternate two backgrounds that restart after each header.
 */
public abstract class BaseListAdapter extends BaseAdapter {

	public LayoutInflater inflater;

	/**
	 * Counts item rows drawn since the last header; its parity picks the background.
	 */
	protected int highlightRow = 0;

	public BaseListAdapter(Context ctx) {
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	protected View getHeaderView(View convertView,String headerText)
	{
		TextHeaderViewHolder viewHolder;
		if (convertView == null)
		{
			// Inflated with no parent, so layout params from the row layout's root are not
			// applied.
			convertView = inflater.inflate(R.layout.list_header, null);
			viewHolder = new TextHeaderViewHolder(convertView);
		}
		else
		{
			// The tag was set by the holder constructor when this view was first inflated.
			viewHolder = (TextHeaderViewHolder) convertView.getTag();
		}
		viewHolder.headerTextView.setText(headerText);

		return convertView;
	}

	static protected class TextHeaderViewHolder
	{
		TextView headerTextView;
        public TextHeaderViewHolder(View view)
        {
			headerTextView = (TextView) view.findViewById(R.id.text_view_header);
			view.setTag(this);
        }
	}

	/**
	 * Row highlighting reset method
	 */
	protected void resetHighlight() {
		highlightRow = 0;
	}
	/**
	 * Row highlighting operation
	 * @param convertView
	 */
	protected void highlightRow(View convertView) {
		// Even counts take background 1 and odd counts background 2, so the first row after a
		// header is always background 1.
		if(0 == highlightRow%2)
		{
			convertView.setBackgroundResource(R.drawable.list_item_background_1_selector);
		}
		else
		{
			convertView.setBackgroundResource(R.drawable.list_item_background_2_selector);
		}
		//keep increasing, so rows alternate between the two backgrounds
		highlightRow++;
	}

    /**
     * Orders strings starting with a special character before the others.
     * Returns 9 when neither string is special, so the caller compares them itself.
     * @param str1
     * @param str2
     */
    static protected int compareIsSpecial(String str1, String str2) {
        boolean special1 = isSpecial(str1);
        boolean special2 = isSpecial(str2);
        // 9 is a sentinel outside -1..1 and means neither string is special; both special also
        // gives 0.
        int result = 9;
        if (special1 || special2)
        {
            result = 0;
            if (special1)
            {
                result++;
            }
            if (special2)
            {
                result--;
            }
        }
        return result;
    }

    static protected boolean isSpecial(String str1) {

        // Only a leading double quote or '#' counts as special; a null string would throw.
        String[] specList = new String[] { "\"", "#", };
        boolean special1 = false;
        // check for special characters at beginning
        for (String special : specList) {
            if (str1.startsWith(special)) {
                special1 = true;
                break;
            }
        }
        return special1;
    }

}
