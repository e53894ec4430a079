/*
 * Supplies a list of malls to a spinner, showing each mall's upper-cased name. The list can be
 * given at construction or replaced later through setMalls, which tells the spinner to redraw. The
 * count, item, id and view methods check the list and each mall with ParamUtil.checkObject before
 * using them. A mall whose id is -1 is drawn in a hint colour as a placeholder entry.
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
import com.norvino.util.ParamUtil;

import java.util.ArrayList;
import java.util.List;

public class MallSpinnerAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    List<Mall> mMalls;

    public MallSpinnerAdapter(Context context) {
        this(context, null);
    }

    public MallSpinnerAdapter(Context context, List<Mall> malls) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // When ParamUtil.checkObject rejects the argument, including the one-argument
        // constructor's null, the adapter starts with an empty list.
        if (ParamUtil.checkObject(malls)) {
            mMalls = malls;
        } else {
            mMalls = new ArrayList<Mall>();
        }
    }

    public void setMalls(List<Mall> malls) {
        // The new list is used as given and the spinner is told to redraw.
        mMalls = malls;
        notifyDataSetChanged();
    }

    public List<Mall> getMalls() {
        return mMalls;
    }

    @Override
    public int getCount() {
        // A rejected list counts as empty, so the spinner shows no rows.
        if (ParamUtil.checkObject(mMalls)) {
            return mMalls.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (ParamUtil.checkObject(mMalls)) {
            return mMalls.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Returns the mall id, or -1 when either the list or the mall at this position is
        // rejected.
        if (ParamUtil.checkObject(mMalls)) {
            Mall mall = mMalls.get(position);
            if (ParamUtil.checkObject(mall)) {
                return mall.getMallId();
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.spinner_item_category, parent, false);
        }

        TextView tv = (TextView)convertView;
        if (ParamUtil.checkObject(mMalls)) {
            Mall mall = mMalls.get(position);
            if (ParamUtil.checkObject(mall)) {
                tv.setText(ParamUtil.getSafeString(mall.getMallName().toUpperCase()));

                // A mall with id -1 is the placeholder entry and is drawn in hint gray; others are
                // black, reset every time because views are recycled.
                if (mall.getMallId() == -1) {
                    tv.setTextColor(mContext.getResources().getColor(R.color.hint_gray));
                } else {
                    tv.setTextColor(mContext.getResources().getColor(R.color.Black));
                }
            }
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows use the same layout and colouring as the closed spinner.
        return getView(position, convertView, parent);
    }
}
