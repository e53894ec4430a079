/*
 * Shows the malls that carry one store. The store name and type arrive as intent extras, an
 * asynchronous API call fetches the matching malls, and their display names fill a list. Tapping a
 * name looks that mall up again by name, copies over the current location held in the inherited
 * mall field when one is set, and opens the main screen with it. The callback shares malls and
 * mallNames between its success step and its done step.
 */
package com.bradeno.app.simonmalls;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bradeno.app.simonmalls.bo.Mall;
import com.bradeno.app.simonmalls.services.AsyncSimonAPI;
import com.norvino.app.simonmalls.R;

import java.util.ArrayList;

public class StoreInMallsActivity extends BaseActivity {
	String selected_store;
	String store_type;
	ArrayList<Mall> malls;
	private ListView listView;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.stores_in_mall_list);
                
        // Without extras, selected_store and store_type stay null and are still passed to the API
        // call.
        Bundle extras = getIntent().getExtras();
		if(extras !=null) {
			selected_store = extras.getString("selected_store");
			store_type = extras.getString("store_type");
		}
		
		init();
		updateMallHeader();
		
		listView = (ListView) findViewById(R.id.list_view);
		
		// onSuccess stores the fetched malls and builds mallNames, and onDone(true) then reads
		// mallNames to fill the list. The list therefore depends on onSuccess having run before
		// onDone.
		AsyncSimonAPI.retrieveStoreLocations(this, selected_store, store_type, new AsyncSimonAPI.APIResult<ArrayList<Mall>>() {
			@Override
			public void onDone(boolean success) {
				if(success) {
					listView.setAdapter(new ArrayAdapter<String>(StoreInMallsActivity.this, R.layout.list_item, mallNames));
					    listView.setOnItemClickListener(new OnItemClickListener() {

					    	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					    		// The adapter holds mallNames, so the item at this position is a
					    		// display name, not a Mall.
					    		final String name = (String) listView.getItemAtPosition(position);
					    		Mall chosenMall = ActivityUtil.getMallByName(malls, name);
					    		// Only the two current location fields are carried over;
					    		// chosenMall otherwise keeps the data the API returned.
					    		if(mall!=null) {
					    			chosenMall.currentLocationLat = mall.currentLocationLat;
					    			chosenMall.currentLocationLong = mall.currentLocationLong;
					    		}
								ActivityUtil.showMainActivity(StoreInMallsActivity.this, chosenMall);
					    	}
					    });
           		}
			}
			
			ArrayList<String> mallNames;

			@Override
			public void onSuccess(ArrayList<Mall> t) {
				mallNames = new ArrayList<String>();
				malls = t;
				for (Mall m : t) {
					mallNames.add(m.mallDisplayName);
				}
			}

			@Override
			public void onError() {
				
			}

			@Override
			public void onErrorDialog() {
				// Ends the activity when onErrorDialog is called, whereas onError leaves it open.
				finish();
			}
		});
    }

	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
	}
}
