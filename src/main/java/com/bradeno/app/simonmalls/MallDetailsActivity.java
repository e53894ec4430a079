/*
 * Mall screen that lists one mall's deals, events, stores, dining or entertainment in a single
 * ListView. The starting list comes from the intent's "show_view" extra and later from the five
 * tab handlers. Each change runs setupButtons, which resets the sort type and labels, and then
 * showView, which selects the tab, shows or hides the find box and starts a load. Each load
 * fetches items through SimonAPI on a worker thread, builds an adapter sorted by currentSortType,
 * and installs it on the UI thread only if the service check passed. Sort buttons map to a sort
 * type per list and reload only when that type changes; find filters store-type lists, and list
 * taps open the matching detail screen.
 */
package com.bradeno.app.simonmalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.bradeno.app.simonmalls.bo.ShowcaseItem;
import com.bradeno.app.simonmalls.bo.Tenant;
import com.bradeno.app.simonmalls.services.SimonAPI;
import com.bradeno.list.utils.DealListAdapter;
import com.bradeno.list.utils.StoreListAdapter;
import com.norvino.app.simonmalls.R;

import java.util.ArrayList;

public class MallDetailsActivity extends BaseActivity {
	private Button dealsButton;
	private Button eventsButton;
	private Button storesButton;
	private Button diningButton;
	private Button entertainmentButton;
	private ListView itemsListView;
	private Button sortButton1;
	private Button sortButton2;
	private Button sortButton3;
	private EditText findEditText;
	private Button findButton;
	/**
	 * Set from the intent or a tab handler; every switch in this class reads it.
	 */
	private ActivityUtil.ViewType currentViewType;
	/**
	 * Read by the worker thread when it builds the adapter, so a new sort only takes effect
	 * through a reload.
	 */
	private ActivityUtil.SortType currentSortType;
	/**
	 * Filled in onCreate in tab order; selectViewButton compares against these by identity.
	 */
	private ArrayList<Button> viewButtonList = new ArrayList<Button>();
	/** The last list load's dialog, dismissed at destroy if its load is still running. */
	private ProgressDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mall_details);
		Bundle bun = this.getIntent().getExtras();
		if (bun != null)
		{
			// valueOf throws IllegalArgumentException if the extra is not the name of a ViewType
			// constant.
			currentViewType = ActivityUtil.ViewType.valueOf(bun.getString("show_view"));
		}
		init();
		this.updateMallHeader(true);
		dealsButton = (Button) findViewById(R.id.button_deals);
		eventsButton = (Button) findViewById(R.id.button_events);
		storesButton = (Button) findViewById(R.id.button_stores);
		diningButton = (Button) findViewById(R.id.button_dining);
		entertainmentButton = (Button) findViewById(R.id.button_entertainment);
		viewButtonList.add(dealsButton);
		viewButtonList.add(eventsButton);
		viewButtonList.add(storesButton);
		viewButtonList.add(diningButton);
		viewButtonList.add(entertainmentButton);
		itemsListView = (ListView) findViewById(R.id.items_list_view);
		itemsListView.setSelector(R.drawable.list_item_selector);
		sortButton1 = (Button) findViewById(R.id.button_sort_1);
		sortButton2 = (Button) findViewById(R.id.button_sort_2);
		sortButton3 = (Button) findViewById(R.id.button_sort_3);
		findEditText = (EditText) findViewById(R.id.edit_text_find);
		findButton = (Button) findViewById(R.id.button_find);
		// setupButtons must run before showView, since the load that showView starts builds its
		// adapter with the sort type setupButtons sets.
		setupButtons();
		showView();
		
		this.findEditText.setOnEditorActionListener(new OnEditorActionListener(){
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Only a hardware Enter key event runs the search; a soft-keyboard action arrives
		        // with a null event and is not consumed.
		        if (event!=null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
		        	findStore(findEditText);
		          return true;
		        }
		        return false;
		    }
		});

		this.itemsListView.setOnItemClickListener(new  OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The item's class decides the detail screen; rows of another type, or with a null
				// or empty ID, open nothing.
				Object obj = itemsListView.getItemAtPosition(position);
				if (obj instanceof Tenant)
				{
					Tenant tenant = (Tenant)obj;
					if (tenant.tenantID != null && tenant.tenantID.length() > 0)
					{
						ActivityUtil.showStoreDetails(MallDetailsActivity.this, tenant, mall);
					}
				}
				else if (obj instanceof ShowcaseItem)
				{
					ShowcaseItem item = (ShowcaseItem)obj;
					if (item.showcaseID != null && item.showcaseID.length() > 0)
					{
						// Matched case-insensitively; any other type is treated as a deal.
						if (item.showcaseItemType.equalsIgnoreCase("ShowcaseEvent"))
							ActivityUtil.showEventDetails(MallDetailsActivity.this, item, mall);
						else
							ActivityUtil.showDealDetails(MallDetailsActivity.this, item, mall);
					}
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Only the most recent load's dialog is tracked; each load also dismisses its own dialog
		// when it finishes.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	private void selectViewButton(Button button)
	{
		// Exactly one tab ends up selected when button is in the list; for any other button all
		// are cleared.
		for (Button b : this.viewButtonList)
		{
			if (b == button)
			{
				b.setSelected(true);
			}
			else
			{
				b.setSelected(false);
			}
		}
	}
	private void showView()
	{
		// Cleared so a search typed for the previous list does not linger over the new one.
		findEditText.setText("");
		switch (currentViewType)
		{
			case DEAL:
				selectViewButton(dealsButton);
				// Deals and events get no find box; findStore filters only store-style adapters
				// anyway.
				this.showFind(false);
				showDealView();
				break;
			case EVENT:
				selectViewButton(eventsButton);
				this.showFind(false);
				showEventView();
				break;
			case STORE:
				selectViewButton(storesButton);
				this.showFind(true);
				showStoreView();
				break;
			case DINING:
				selectViewButton(diningButton);
				this.showFind(true);
				showDiningView();
				break;
			case ENTERTAINMENT:
				selectViewButton(entertainmentButton);
				this.showFind(true);
				showEntertainmentView();
				break;
		}
	}
	/**
	 * The Boolean is unboxed here, so show must not be null.
	 */
	private void showFind(Boolean show)
	{
		if (show)
		{
			findEditText.setVisibility(View.VISIBLE);
			findButton.setVisibility(View.VISIBLE);
		}
		else
		{
			findEditText.setVisibility(View.GONE);
			findButton.setVisibility(View.GONE);
		}
	}
	private void setupButtons()
	{
		// Resets the sort to the first sort button's meaning; switching to Stores, for example,
		// sets AZ and labels the buttons A-Z, Recommended, Category.
		switch (currentViewType)
		{
			case DEAL:
			case EVENT:
				currentSortType = ActivityUtil.SortType.RECOMMEND;
				sortButton3.setVisibility(View.VISIBLE);
		    	sortButton1.setText("Recommended");
		    	sortButton2.setText("A-Z");
		    	sortButton3.setText("End Date");
				break;
			case STORE:
				currentSortType = ActivityUtil.SortType.AZ;
				sortButton3.setVisibility(View.VISIBLE);
				sortButton1.setText("A-Z");
		    	sortButton2.setText("Recommended");
		    	sortButton3.setText("Category");
				break;
			case DINING:
			case ENTERTAINMENT:
				currentSortType = ActivityUtil.SortType.AZ;
				// Dining and entertainment offer only two sorts, so the third button is hidden.
				sortButton3.setVisibility(View.GONE);
				sortButton1.setText("A-Z");
		    	sortButton2.setText("Recommended");
				break;
		}
		// The first button always matches the default just set, so it is the one marked selected.
		sortButton1.setSelected(true);
    	sortButton2.setSelected(false);
    	sortButton3.setSelected(false);
	}
	private void showDealView()
	{
		// The dialog is indeterminate and cannot be cancelled. It is dismissed on the UI thread
		// whether or not the load succeeded (or in onDestroy, if the screen goes first), and after
		// a failure the previous adapter stays in place.
		final ProgressDialog pd = loadingDialog = ProgressDialog.show(this, "Please wait",
				"Loading...", true, false);		
		Thread thread = new Thread(new Runnable(){
			public void run()
			{
				// The "o" argument is what sets this call apart from the event load's "e"; the
				// adapter is built here with the sort type as it stands at this moment.
				final ArrayList<ShowcaseItem> items = SimonAPI.retrieveShowcaseItems(MallDetailsActivity.this, mall.mallID, null, "o", null);
				final boolean result = ActivityUtil.testLastServiceCall(items, MallDetailsActivity.this, true, null);
				final DealListAdapter adp = new DealListAdapter(MallDetailsActivity.this, items, currentSortType);
				
				MallDetailsActivity.this.runOnUiThread(new Runnable(){
					public void run()
					{
						// On a failed check the previous adapter stays; the dialog is dismissed
						// either way.
						if (result)
						{
							itemsListView.setAdapter(adp);
						}
						pd.dismiss();
					}
				});
			}
		});
		thread.start();
	}
	private void showEventView()
	{
		final ProgressDialog pd = loadingDialog = ProgressDialog.show(this, "Please wait",
				"Loading...", true, false);		
		Thread thread = new Thread(new Runnable(){
			public void run()
			{
				// Same as the deal load except for the "e" argument.
				final ArrayList<ShowcaseItem> items = SimonAPI.retrieveShowcaseItems(MallDetailsActivity.this, mall.mallID, null, "e", null);
				final boolean result = ActivityUtil.testLastServiceCall(items, MallDetailsActivity.this, true, null);
				final DealListAdapter adp = new DealListAdapter(MallDetailsActivity.this, items, currentSortType);
				
				MallDetailsActivity.this.runOnUiThread(new Runnable(){
					public void run()
					{
						if (result)
						{
							itemsListView.setAdapter(adp);
						}
						pd.dismiss();
					}
				});
			}
		});
		thread.start();
	}
	private void showStoreView()
	{
		final ProgressDialog pd = loadingDialog = ProgressDialog.show(this, "Please wait",
				"Loading...", true, false);		
		Thread thread = new Thread(new Runnable(){
			public void run()
			{
				// Tenant loads differ only in the code passed: "s" here, "d" for dining, "e" for
				// entertainment. All use StoreListAdapter, which is what lets findStore filter
				// them.
				final ArrayList<Tenant> items = SimonAPI.retrieveMallTenants(MallDetailsActivity.this, mall.mallID, "s");
				final boolean result = ActivityUtil.testLastServiceCall(items, MallDetailsActivity.this, true, null);
				final StoreListAdapter adp = new StoreListAdapter(MallDetailsActivity.this, items, currentSortType);
				
				MallDetailsActivity.this.runOnUiThread(new Runnable(){
					public void run()
					{
						if (result)
						{
							itemsListView.setAdapter(adp);
						}
						pd.dismiss();
					}
				});
			}
		});
		thread.start();
	}
	private void showDiningView()
	{
		final ProgressDialog pd = loadingDialog = ProgressDialog.show(this, "Please wait",
				"Loading...", true, false);		
		Thread thread = new Thread(new Runnable(){
			public void run()
			{
				final ArrayList<Tenant> items = SimonAPI.retrieveMallTenants(MallDetailsActivity.this, mall.mallID, "d");
				final boolean result = ActivityUtil.testLastServiceCall(items, MallDetailsActivity.this, true, null);
					
					final StoreListAdapter adp = new StoreListAdapter(MallDetailsActivity.this, items, currentSortType);
					
					MallDetailsActivity.this.runOnUiThread(new Runnable(){
						public void run()
						{
							if (result)
							{
								itemsListView.setAdapter(adp);
							}
							pd.dismiss();
						}
					});
			}
		});
		thread.start();
	}
	private void showEntertainmentView()
	{
		final ProgressDialog pd = loadingDialog = ProgressDialog.show(this, "Please wait",
				"Loading...", true, false);		
		Thread thread = new Thread(new Runnable(){
			public void run()
			{
				final ArrayList<Tenant> items = SimonAPI.retrieveMallTenants(MallDetailsActivity.this, mall.mallID, "e");
				final boolean result = ActivityUtil.testLastServiceCall(items, MallDetailsActivity.this, true, null);
					
					final StoreListAdapter adp = new StoreListAdapter(MallDetailsActivity.this, items, currentSortType);
					
					MallDetailsActivity.this.runOnUiThread(new Runnable(){
						public void run()
						{
							if (result)
							{
								itemsListView.setAdapter(adp);
							}
							pd.dismiss();
						}
					});
			}
		});
		thread.start();
	}
	/**
	 * Opens the mall search with the current mall passed along.
	 */
	public void changeMall(View v)
	{
		ActivityUtil.showFindMallActivity(this, mall);
	}
	public void findStore(View v)
	{
		ListAdapter adp = this.itemsListView.getAdapter();
		// Only store-style lists (stores, dining, entertainment) can be filtered; on deals or
		// events the call does nothing, and the keyboard stays as it is.
		if (adp instanceof StoreListAdapter)
		{
			StoreListAdapter sla = (StoreListAdapter)adp;
			// A null text becomes an empty filter.
			sla.setFilter(findEditText.getText() != null ? findEditText.getText().toString() : "");
			InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(findEditText.getWindowToken(), 0);
		}
	}
	/**
	 * Each tab handler resets the sort and reloads, even when its tab is already showing.
	 */
	public void showDeals(View v)
	{
		this.currentViewType = ActivityUtil.ViewType.DEAL;
		setupButtons();
		showView();
	}
	public void showEvents(View v)
	{
		this.currentViewType = ActivityUtil.ViewType.EVENT;
		setupButtons();
		showView();
	}
	public void showStores(View v)
	{
		this.currentViewType = ActivityUtil.ViewType.STORE;
		setupButtons();
		showView();
	}
	public void showDining(View v)
	{
		this.currentViewType = ActivityUtil.ViewType.DINING;
		setupButtons();
		showView();
	}
	public void showEntertainment(View v)
	{
		this.currentViewType = ActivityUtil.ViewType.ENTERTAINMENT;
		setupButtons();
		showView();
	}
	public void sortButton1(View v)
	{
		// The previous type is kept so a press that changes nothing skips the reload: on Stores
		// with AZ, pressing button 1 again loads nothing, while button 2 switches to RECOMMEND and
		// reloads.
		ActivityUtil.SortType previousSortType = currentSortType;
		// These choices are the same defaults setupButtons sets.
		switch (currentViewType)
		{
			case DEAL:
			case EVENT:
				currentSortType = ActivityUtil.SortType.RECOMMEND;
				break;
			case STORE:
				currentSortType = ActivityUtil.SortType.AZ;
				break;
			case DINING:
			case ENTERTAINMENT:
				currentSortType = ActivityUtil.SortType.AZ;
				break;
			
		}
    	sortButton1.setSelected(true);
    	sortButton2.setSelected(false);
    	sortButton3.setSelected(false);
    	
		if (previousSortType != currentSortType)
			showView();
	}
	public void sortButton2(View v)
	{
		ActivityUtil.SortType previousSortType = currentSortType;
		// Deals sort alphabetically with AZ, events with AZTITLE.
		switch (currentViewType)
		{
			case DEAL:
				currentSortType = ActivityUtil.SortType.AZ;
				break;
			case EVENT:
				currentSortType = ActivityUtil.SortType.AZTITLE;
				break;
			case STORE:
				currentSortType = ActivityUtil.SortType.RECOMMEND;
				break;
			case DINING:
			case ENTERTAINMENT:
				currentSortType = ActivityUtil.SortType.RECOMMEND;
				break;
			
		}
    	sortButton1.setSelected(false);
    	sortButton2.setSelected(true);
    	sortButton3.setSelected(false);
		if (previousSortType != currentSortType)
			showView();
    	
	}
	public void sortButton3(View v)
	{
		ActivityUtil.SortType previousSortType = currentSortType;
		// Dining and entertainment have no case here and their third button is hidden; if it is
		// pressed anyway, the sort type stays, only the highlight moves, and nothing reloads.
		switch (currentViewType)
		{
			case DEAL:
			case EVENT:
				currentSortType = ActivityUtil.SortType.ENDDATE;
				break;
			case STORE:
				currentSortType = ActivityUtil.SortType.CATEGORY;
				break;
			
		}
    	sortButton1.setSelected(false);
    	sortButton2.setSelected(false);
    	sortButton3.setSelected(true);
		
		if (previousSortType != currentSortType)
			showView();
	}
}
