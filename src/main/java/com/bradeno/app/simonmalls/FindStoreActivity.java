/*
 * Searches the tenants of one store type and lists their names, then offers three ways to locate
 * the store the user taps. store_type comes from the launching intent; it sets the title and is
 * passed to the search and to both follow-on screens. The search runs when the Enter key is
 * pressed or when findStore is wired to a view. selectedStoreName is set when a row is tapped and
 * read by the three show methods that showChoices dispatches to.
 */
package com.bradeno.app.simonmalls;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradeno.app.simonmalls.bo.Tenant;
import com.bradeno.app.simonmalls.services.AsyncSimonAPI;
import com.norvino.app.simonmalls.R;

import java.util.ArrayList;

public class FindStoreActivity extends BaseActivity {
	EditText findStoreEditText;
	ListView storeListView;
	String selectedStoreName;
	/**
	 * The codes "s", "d" and "e" pick the title below; any other value leaves the title as "Find".
	 */
	String store_type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_store);

		init();

		findStoreEditText = (EditText) findViewById(R.id.findStoreText);
		storeListView = (ListView) findViewById(R.id.storeListView);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			store_type = extras.getString("store_type");
		}

		String title = "Find";
		
		if (store_type.equals("s"))
			title = "Find a Store";

		if (store_type.equals("d"))
			title = "Find Dining";

		if (store_type.equals("e"))
			title = "Find Entertainment";
		
		updateMallHeader(title, "");

		findStoreEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;

						// Only an Enter key-down delivered with a KeyEvent starts a search; editor
						// actions that arrive with a null event return false and get the default
						// handling.
						if ((event != null)
								&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
								&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
							findStore(findStoreEditText);
							
							handled = true;
						}

						return handled;
					}
				});

		storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedStoreName = storeListView.getItemAtPosition(position).toString();

				// This skips the not-found row only as long as the SearchNotFound string begins
				// with this exact text.
				if (!selectedStoreName.startsWith("We are sorry"))
					showChoices();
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

	protected void showChoices() {
		// The dialog index selects the target: 0 opens the map of nearby malls, 1 the map of all
		// malls and 2 the mall list.
		final CharSequence[] items = { "Near you", "Around you", "In malls" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Would you like to find the store");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					showMallNear();
					break;

				case 1:
					showMallsArround();
					break;

				case 2:
					showMallsList();
					break;
				}
			}
		});
		builder.show();
	}

	protected void showMallNear() {
		Intent intent = new Intent(this, ShowMapActivity.class);
		// The only difference from showMallsArround is that find_all is false here and true there.
		intent.putExtra("find_all", false);
		intent.putExtra("mall", mall);
		intent.putExtra("selected_store", selectedStoreName);
		intent.putExtra("store_type", store_type);
		startActivity(intent);
	}

	protected void showMallsArround() {
		Intent intent = new Intent(this, ShowMapActivity.class);
		intent.putExtra("find_all", true);
		intent.putExtra("mall", mall);
		intent.putExtra("selected_store", selectedStoreName);
		intent.putExtra("store_type", store_type);
		startActivity(intent);
	}

	protected void showMallsList() {
		Intent intent = new Intent(this, StoreInMallsActivity.class);
		intent.putExtra("mall", mall);
		intent.putExtra("selected_store", selectedStoreName);
		intent.putExtra("store_type", store_type);
		startActivity(intent);
	}

	public void findStore(View view) {
		// Null text becomes empty, and trimming turns an all-space entry into an empty filter.
		String storeFilter = findStoreEditText.getText() != null ? findStoreEditText.getText().toString() : "";
		
		storeFilter = storeFilter.trim();
		
		AsyncSimonAPI.findStore(this, storeFilter, store_type,
				new AsyncSimonAPI.APIResult<ArrayList<Tenant>>() {
					// Each search builds a new callback, so the list starts empty every time;
					// onSuccess or onError fills it, and onDone shows it, giving a single
					// not-found row when the search fails or finds nothing.
					ArrayList<String> temp = new ArrayList<String>();

					@Override
					public void onSuccess(ArrayList<Tenant> tenants) {
						if (tenants.size() > 0) {
							for (Tenant tenant : tenants) {
								temp.add(tenant.tenantName);
							}
						} else {
							temp.add(getString(R.string.SearchNotFound));
						}
					}

					@Override
					public void onError() {
						temp.add(getString(R.string.SearchNotFound));
					}

					@Override
					public void onDone(boolean success) {
						storeListView.setAdapter(new ArrayAdapter(
								FindStoreActivity.this, R.layout.list_item,
								temp));
	
					    // The soft keyboard is hidden after the results appear so the list is not
					    // covered.
					    InputMethodManager  mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					    
					    mgr.hideSoftInputFromWindow(findStoreEditText.getWindowToken(), 0);
					}
				});
	}
}
