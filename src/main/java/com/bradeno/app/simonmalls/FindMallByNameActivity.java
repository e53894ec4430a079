/*
 * Lets the user pick a mall by name from a list loaded in the background, narrowed by a
 * case-insensitive substring filter as they type. onSuccess fills masterMallList and mallList, and
 * the filter, the clear button and the item click all read those fields, so until the load
 * succeeds typing and tapping have no effect. A tapped name is matched back to its Mall; without a
 * "preferred" extra the main screen opens, and with one the mall's ID and display name go back to
 * the caller as an OK result.
 */
package com.bradeno.app.simonmalls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.bradeno.app.simonmalls.bo.Mall;
import com.bradeno.app.simonmalls.services.AsyncSimonAPI;
import com.bradeno.list.utils.SimpleHeader;
import com.bradeno.list.utils.SimpleItem;
import com.bradeno.list.utils.SimpleListAdapter;
import com.norvino.app.simonmalls.R;

import java.util.ArrayList;

public class FindMallByNameActivity extends BaseActivity {
	private ListView mallListView;
	private EditText filterEditText;

    /**
     * Display names in the same order as masterMallList; filtering builds new arrays from it and
     * never changes it, so clearFilter can restore the full list.
     */
    private String[] mallList;
    private ArrayList<Mall> masterMallList;
    /**
     * A non-null value turns this screen into a picker that returns its choice instead of moving
     * on.
     */
    private String preferred;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_mall_by_name);
		
		Bundle extras = getIntent().getExtras();
		if (extras!=null) {
			preferred = extras.getString("preferred");
		}
		
		init();

		AsyncSimonAPI.retrieveMallList(this, new AsyncSimonAPI.APIResult<ArrayList<Mall>>() {
			@Override
			public void onSuccess(ArrayList<Mall> malls) {
				masterMallList = malls;

		        ArrayList<String> temp = new ArrayList<String>();
		        
		        for (Mall m : masterMallList) {
		        	temp.add(m.mallDisplayName);
		        }
		        
		        mallList = temp.toArray(new String[masterMallList.size()]);   
			}
		
			@Override
			public void onError() {
			}

			@Override
			public void onErrorDialog() {
				// On this error path the screen is closed with finish().
				finish();			
			}

			@Override
			public void onDone(boolean success) {
		        // The adapter is set only on success; after a failure the list stays empty.
		        if (success)
		        	mallListView.setAdapter(new SimpleListAdapter(FindMallByNameActivity.this, mallList));
			}		
		});
	        
        mallListView = (ListView) findViewById(R.id.mallListView);
        
        filterEditText = (EditText) findViewById(R.id.filterEditText);
        filterEditText.addTextChangedListener(filterTextWatcher);

		mallListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {
				SimpleItem si = (SimpleItem)mallListView.getItemAtPosition(position);
				
				if (si != null && !(si instanceof SimpleHeader)) {	
					String mallName = si.itemText;
					Mall m = ActivityUtil.getMallByName(masterMallList, mallName);
					// The not-found row names no mall, so tapping it does nothing.
					if (m == null) return;
						
					if (preferred == null) {
						//Continue to Main Activity
						ActivityUtil.showMainActivity(FindMallByNameActivity.this, m);
					} else {
						//Return the selected mall to the caller
				        Intent resultIntent = new Intent();
				        
				        resultIntent.putExtra("mall_id", m.mallID);
				        resultIntent.putExtra("mall_name", m.mallDisplayName);
				        setResult(Activity.RESULT_OK, resultIntent);	
				        finish();
					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	private TextWatcher filterTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) { 
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {	
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
			int count) {
			// The list is rebuilt on every text change, so each keystroke filters the full name
			// list again.
			filterMallList();
		}
	};
	
	private void filterMallList() {
		// mallList is null until the load succeeds, and typing before then changes nothing.
		if (mallList != null) {
			String filter = filterEditText.getText().toString().toLowerCase();
	    
			ArrayList<String> temp = new ArrayList<String>();
		    
			// For example, "oak" matches both "Oakbrook Center" and "Twelve Oaks", because both
			// sides are lowercased before contains is checked.
			for (String mallName : mallList) {
				if (mallName.toLowerCase().contains(filter))
			    	temp.add(mallName);
			}
	        
			// When nothing matches, the list shows a single row holding the SearchNotFound text
			// instead of going empty.
			if (temp.size() == 0) {
				String none = getString(R.string.SearchNotFound);
				temp.add(none);
			}
		    
			String[] filteredArray = temp.toArray(new String[temp.size()]);   		
			mallListView.setAdapter(new SimpleListAdapter(this, filteredArray));
		}
	}
	
	public void clearFilter(View view) {
		// setText("") also fires onTextChanged, which filters with an empty string; every name
		// contains "", so this gives the same full list as the next line.
		filterEditText.setText("");
		mallListView.setAdapter(new SimpleListAdapter(this, mallList));
	}
}
