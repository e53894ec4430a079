/*
 * Supplies a fixed list of contact topics to a spinner. The constructor fills the list once, and
 * every view method reads from it by position. The first entry works as a prompt and is drawn in a
 * hint colour, while the rest are drawn in black. The dropdown rows are built by the same method
 * as the closed spinner, so both look alike.
 */
package com.norvino.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvino.app.simonmalls.R;
import com.norvino.network.json.Mall;

import java.util.ArrayList;
import java.util.List;

public class HowHelpSpinnerAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The constructor fills this once and nothing else in the adapter changes it, so the count
     * stays fixed after construction.
     */
    List<String> mItems = new ArrayList<String>();

    public HowHelpSpinnerAdapter(Context context) {
        this(context, null);
    }

    public HowHelpSpinnerAdapter(Context context, List<Mall> malls) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Position 0 is the prompt; getView colours it gray, and callers can treat selecting it as
        // no choice.
        mItems.add("* HOW CAN WE HELP?");
        mItems.add("Careers (Field & Corporate Jobs)");
        mItems.add("Domain Names");
        mItems.add("Email Unsubscribe / Opt-Out Requests");
        mItems.add("Energy Services)");
        mItems.add("General Corporate Inquiry");
        mItems.add("Human Resources");
        mItems.add("Investor Relations (IR)");
        mItems.add("Leasing - Long Term (More Than A Year)");
        mItems.add("Leasing - Short Term (Cart, Kiosk Or Store Less Than A Year)");
        mItems.add("Mall Maps & Directories");
        mItems.add("Mall Or Outlet Center Specific Question Or Concern");
        mItems.add("Market Research");
        mItems.add("Omnichannel Retailing");
        mItems.add("Parking Services");
        mItems.add("Partnerships");
        mItems.add("Privacy Policy / CA Privacy Rights");
        mItems.add("Procurement Services");
        mItems.add("Property Management");
        mItems.add("Public Relations (PR)");
        mItems.add("Retailer Marketing");
        mItems.add("Retailer Showcase");
        mItems.add("Security Services");
        mItems.add("Simon Giftcard®");
        mItems.add("Simon Innovation Group (R&D)");
        mItems.add("Simon Insider");
        mItems.add("Simon Kidgits Club®");
        mItems.add("Simon Rewards");
        mItems.add("Simon SAID");
        mItems.add("Simon Shopping Destinations (Tourism / Travel Trade)");
        mItems.add("Simon Venture Group (VC / Investments)");
        mItems.add("Simon Youth Foundation (SYF)");
        mItems.add("Sustainability");
        mItems.add("VIP Shopper Club");
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so a selection has to be identified by its position or by
        // getItem, not by its id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.spinner_item_category, parent, false);
        }

        TextView tv = (TextView)convertView;
        tv.setText(mItems.get(position));

        // Only the prompt at position 0 gets the hint colour; every recycled view has its colour
        // set again so a gray view reused for a topic turns black.
        if (position == 0) {
            tv.setTextColor(mContext.getResources().getColor(R.color.hint_gray));
        } else {
            tv.setTextColor(mContext.getResources().getColor(R.color.Black));
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Sharing getView keeps the open list in step with the closed spinner, including the gray
        // prompt.
        return getView(position, convertView, parent);
    }
}
