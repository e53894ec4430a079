/*
 * Supplies a list of tenants to a spinner, showing each tenant's name. The list can be given at
 * construction or replaced later through setTenants, which tells the spinner to redraw. Rows use
 * the tenant's brand id as their id, and the dropdown rows use the same view as the closed
 * spinner.
 */
package com.norvino.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvino.app.simonmalls.R;
import com.norvino.network.json.Tenant;
import com.norvino.util.ParamUtil;

import java.util.ArrayList;
import java.util.List;

public class TenantSpinnerAdapter extends BaseAdapter {
    private static final String TAG = "TenantSpinnerAdapter";

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    List<Tenant> mTenants;

    public TenantSpinnerAdapter(Context context) {
        this(context, null);
    }

    public TenantSpinnerAdapter(Context context, List<Tenant> tenants) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // When ParamUtil.checkObject rejects the argument, including the one-argument
        // constructor's null, the adapter starts with an empty list.
        if (ParamUtil.checkObject(tenants)) {
            mTenants = tenants;
        } else {
            mTenants = new ArrayList<Tenant>();
        }
    }

    public List<Tenant> getTenants() {
        return mTenants;
    }

    public void setTenants(List<Tenant> tenants) {
        // The new list is stored as given and the spinner is told to redraw.
        mTenants = tenants;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTenants.size();
    }

    @Override
    public Object getItem(int position) {
        return mTenants.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The brand id serves as the row id, so a selected tenant can be identified by id.
        return mTenants.get(position).getBrandId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.spinner_item_category, parent, false);
        }

        TextView tv = (TextView)convertView;
        // The name is shown as given, without upper-casing.
        tv.setText(mTenants.get(position).getName());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows reuse getView, so they share the same layout.
        return getView(position, convertView, parent);
    }
}
