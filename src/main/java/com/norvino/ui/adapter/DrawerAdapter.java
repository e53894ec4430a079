package com.norvino.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvino.SimonApplication;
import com.norvino.app.simonmalls.R;
import com.norvino.network.json.Mall;
import com.norvino.util.ParamUtil;

import java.util.Arrays;

/**
 * Custom adapter for the left navigation drawer. This adapter handles cases where we have states
 * with no mall, and different items for outlet centers vs. typical malls.
 */
public class DrawerAdapter extends BaseAdapter {

    /**
     * Drawer items come from string resources. "-" marks a separator, and the item at position 0
     * uses the right-side layout.
     */
    private Activity mActivity;
    private boolean mHasMall;
    private String[] mDrawerList;
    private LayoutInflater mLayoutInflater;

    public DrawerAdapter(Activity activity, boolean hasMall) {
        mActivity = activity;
        mHasMall = hasMall;
        mDrawerList = getDrawerList(hasMall);
        mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Rebuilds the list when the mall state changes, or when the current mall now needs the other
     * list (an outlet center after a regular mall, or the reverse).
     */
    public void updateDrawerList(boolean hasMall) {
        if ( hasMall != mHasMall || !Arrays.equals(getDrawerList(hasMall), mDrawerList) ) {
            mHasMall = hasMall;
            mDrawerList = getDrawerList(hasMall);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int pos) {
        // The separator check comes first, so a "-" at position 0 is still drawn as a separator.
        // getViewTypeCount must stay 3 to match these types.
        if (isSeparator(mDrawerList[pos])) {
            return 0;
        } else if (pos == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        return mDrawerList.length;
    }

    @Override
    public Object getItem(int i) {
        return mDrawerList[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEnabled(int pos) {
        String item = mDrawerList[pos];
        // Empty items and separators cannot be selected.
        return ParamUtil.checkString(item) && !isSeparator(item);
    }

    /**
     * Identifies if the current item is a separator.
     * @param item The value of the item.
     */
    private boolean isSeparator(String item) {
        if (ParamUtil.checkString(item)) {
            return item.equals("-");
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        String item = mDrawerList[position];
        int type = getItemViewType(position);
        Mall mall = SimonApplication.getApp().getCurrentMall();

        // Only type 1 views get a holder tag. The other types are used directly as views, so their
        // layouts' roots must be TextViews where they are cast.
        if (view == null) {
            switch (type) {
                case 0:
                    view = mLayoutInflater.inflate(R.layout.list_item_drawer_section, parent, false);
                    break;
                case 1:
                    view = mLayoutInflater.inflate(R.layout.list_item_drawer_right, parent, false);
                    view.setTag(new RightViewHolder(view));
                    break;
                case 2:
                    view = mLayoutInflater.inflate(R.layout.list_item_drawer, parent, false);
                    break;
            }
        }

        switch (type) {
            case 1:
                RightViewHolder rightViewHolder = (RightViewHolder) view.getTag();
                rightViewHolder.textView.setText(Html.fromHtml(item));

                // The parent must be a ListView. The active colour is set when the item is checked,
                // and the layout's white otherwise, so a recycled row loses an old active colour.
                if (((ListView) parent).isItemChecked(position)) {
                    rightViewHolder.textView.setTextColor(mActivity.getResources().getColorStateList(R.color.drawer_active_text_color_selector));
                    rightViewHolder.arrowTextView.setTextColor(mActivity.getResources().getColorStateList(R.color.drawer_active_text_color_selector));
                } else {
                    rightViewHolder.textView.setTextColor(mActivity.getResources().getColor(R.color.White));
                    rightViewHolder.arrowTextView.setTextColor(mActivity.getResources().getColor(R.color.White));
                }

                break;
            case 2:
                TextView textView = (TextView) view;

                // The colour, clickability and enabled state are reset on every bind, because the
                // graying and the blank items below change them on recycled views.
                textView.setTextColor(mActivity.getResources().getColor(R.color.White));

                textView.setClickable(false);
                textView.setEnabled(true);

                if (ParamUtil.checkString(item)) {
                    textView.setText(Html.fromHtml(item));

                    // Set the highlighted color on the active navigation item.
                    if (((ListView) parent).isItemChecked(position)) {
                        textView.setTextColor(mActivity.getResources().getColorStateList(R.color.drawer_active_text_color_selector));
                    }

                    // If the mall has no content of this type, gray out the item and make it clickable
                    if (item.equalsIgnoreCase("DEALS") && mall != null && !mall.getMallFlags().getHadDeals()) {

                        textView.setTextColor(mActivity.getResources().getColor(R.color.DarkGray));

                        textView.setClickable(true);
                    }

                    if (item.equalsIgnoreCase("NEWS") && mall != null && !mall.getMallFlags().getHasNews()) {

                        textView.setTextColor(mActivity.getResources().getColor(R.color.DarkGray));

                        textView.setClickable(true);
                    }

                    if (item.equalsIgnoreCase("EVENTS") && mall != null && !mall.getMallFlags().getHasEvents()) {

                        textView.setTextColor(mActivity.getResources().getColor(R.color.DarkGray));

                        textView.setClickable(true);
                    }

                    if (item.equalsIgnoreCase("ENTERTAINMENT") && mall != null && !mall.getMallFlags().getHasEntertainment()) {

                        textView.setTextColor(mActivity.getResources().getColor(R.color.DarkGray));

                        textView.setClickable(true);
                    }

                    if (item.equalsIgnoreCase("DINING") && mall != null && !mall.getMallFlags().getHasDining()) {

                        textView.setTextColor(mActivity.getResources().getColor(R.color.DarkGray));

                        textView.setClickable(true);
                    }
                } else {
                    textView.setText("");
                    // Blank items are drawn disabled; the reset above enables the view again when
                    // it is reused for a normal item.
                    textView.setEnabled(false);
                }
                break;
            default:
                break;
        }

        return view;
    }

    /**
     * This method handles choosing which array of nav items to use depending on whether the property
     * is an outlet center or not.
     */
    private String[] getDrawerList(boolean hasMall) {
        SimonApplication simonApplication = SimonApplication.getApp();
        // An outlet center gets its own list. When hasMall is true, this assumes getCurrentMall
        // returns a mall, and a null one would throw.
        if (simonApplication != null &&
                (hasMall && simonApplication.getCurrentMall().getPropertyType().equalsIgnoreCase("OutletCenter"))) {
            return mActivity.getResources().getStringArray(R.array.drawer_titles_with_outlet_array);
        } else if (hasMall) {
            return mActivity.getResources().getStringArray(R.array.drawer_titles_with_mall_array);
        } else {
            return mActivity.getResources().getStringArray(R.array.drawer_titles_no_mall_array);
        }
    }

    /**
     * Holds references to views used in a right navigation list item to permit re-setting and re-checking
     * when views are recycled.
     */
    private class RightViewHolder {
        TextView textView;
        TextView arrowTextView;

        private RightViewHolder(View view) {
            this.textView = (TextView) view.findViewById(R.id.text_view_drawer_right);
            // The second text view in the right-side item; it is only recoloured when the item is
            // checked.
            this.arrowTextView = (TextView) view.findViewById(R.id.textView1);
        }
    }
}
