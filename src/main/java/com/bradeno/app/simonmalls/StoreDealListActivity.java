/*
 * Lists the current mall's deals that belong to one store. The store arrives as a serialized
 * tenant in the intent, and the mall's showcase deals are requested asynchronously. When the
 * request finishes with success, the deals are filtered by store name, shown A–Z without section
 * headers, and made tappable to open a deal's details.
 */
package com.bradeno.app.simonmalls;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradeno.app.simonmalls.bo.ShowcaseItem;
import com.bradeno.app.simonmalls.bo.Tenant;
import com.bradeno.app.simonmalls.services.AsyncSimonAPI;
import com.bradeno.list.utils.DealListAdapter;
import com.norvino.app.simonmalls.R;

import java.util.ArrayList;

public class StoreDealListActivity extends BaseActivity
{
	
	ListView dealListView;
	TextView dealStoreNameTextView;
	/**
	 * Read from the "tenant" extra; the name filter in onDone uses its tenantName.
	 */
	Tenant tenant;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.store_deal_list);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            tenant = (Tenant) extras.getSerializable("tenant");
        }

        init();
        updateMallHeader();
        
        dealStoreNameTextView = (TextView)findViewById(R.id.text_view_deal_store_name);
        dealListView = (ListView) findViewById(R.id.list_view_deals);
        
        // The "d" type requests showcase deals for the mall; the result is kept in showcaseItems and
        // used only after onDone reports success.
        AsyncSimonAPI.retrieveShowcaseItems(this, mall.mallID, null, "d", null, new AsyncSimonAPI.APIResult<ArrayList<ShowcaseItem>>(){
        	ArrayList<ShowcaseItem> showcaseItems;
			@Override
			public void onSuccess(ArrayList<ShowcaseItem> t) {
				showcaseItems = t;
			}

			@Override
			public void onError() { }

			@Override
			public void onErrorDialog()
			{
				 // When the error dialog is reached, the activity closes instead of staying open
				 // with an empty list.
				 finish();
			}

			@Override
			public void onDone(boolean success) { 
				if(success){
					ArrayList<ShowcaseItem> items = new ArrayList<ShowcaseItem>();
					
					for(ShowcaseItem item: showcaseItems){
						// A deal is kept when either name contains the other, ignoring case: for
						// tenant "Shoe Hut", an alt name of "shoe hut outlet" is kept and "Book
						// Nook" is skipped.
						if(!item.altTenantName.toLowerCase().contains(tenant.tenantName.toLowerCase())
								&& !tenant.tenantName.toLowerCase().contains(item.altTenantName.toLowerCase()))
							continue;
						
						items.add(item);
					}
					
					dealListView.setAdapter(new DealListAdapter(StoreDealListActivity.this, items, ActivityUtil.SortType.AZNOHEADER));

					// The heading is set only after a successful load.
					dealStoreNameTextView.setText("Deals at " + tenant.tenantName);
					
					dealListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Object obj = dealListView.getItemAtPosition(position);
							// Checks the row's type before casting, so rows that are not
							// ShowcaseItem are ignored.
							if (obj instanceof ShowcaseItem )
				            {
								ShowcaseItem item = (ShowcaseItem) obj;
								
				            	ActivityUtil.showDealDetails(StoreDealListActivity.this, item, mall);
				            }						
						}
					});
					
				}
			}
        });
	}
}
