/*
 * Shows the current mall's saved stores and saved items (deals, events and news) in two linked
 * views: a ViewPager with one page per saved entry, and an expandable list that groups each saved
 * store's items under it. The saved data lives in the MyStores and MyItems singletons.
 * buildExpandableListData copies it into mStores and mStoreItems, which the list adapter holds by
 * reference. Every change follows the same order: change the singletons, notify the pager adapter,
 * call updateValues, rebuild the list data, then notify the list adapter. Mall flags read in
 * onCreate decide which "more" links are lit and which open content.
 */
package com.norvino.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norvino.SimonApplication;
import com.norvino.app.simonmalls.R;
import com.norvino.network.json.Mall;
import com.norvino.util.Item;
import com.norvino.util.MyItems;
import com.norvino.util.MyStores;
import com.norvino.util.Store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyActivity extends FragmentActivity
{
	private View mZeroItemsLeft;
	private TextView mLeftItems;
	private View mZeroItemsRight;
	private ViewPager mViewPager;
	private TextView mStoresValue;
	private TextView mDealsValue;
	private TextView mEditable;
	private TextView mClearAll;
	private ExpandableListView mExpandableListView;
	
	/**
	 * Confirmation overlay inside the layout, shown by onClearAll and hidden by onDialogYes or
	 * onDialogNo; its touch listener swallows touches while it is visible.
	 */
	private View mDialog;
	private MyFragmentPagerAdapter myFragmentPagerAdapter;
	private MyBaseExpandableListAdapter mMyBaseExpandableListAdapter;
	/**
	 * When true, list rows show their delete buttons; onEditable toggles it and onDialogYes resets
	 * it.
	 */
	private boolean mEditableMode = false;
	
	private TextView mEmailItems;
	
	private MyItems mMyItems;
	private MyStores mMyStores;
	
	/**
	 * Shared by reference with the list adapter, so buildExpandableListData clears and refills
	 * these in place; assigning new collections would leave the adapter showing the old ones.
	 */
	private List<Store> mStores = new ArrayList<Store>();
	HashMap<Store, List<Item>> mStoreItems = new HashMap<Store, List<Item>>();
	
	private Mall mMall;
	/**
	 * Read once in onCreate, so these stay fixed while the activity lives.
	 */
	private boolean mHasEvents;
	private boolean mHasDeals;
	private boolean mHasEntertainment;
	private boolean mHasDining;
	private boolean mHasNews;
	
	/**
	 * Passes no extras; the activity reads everything from the application's current mall.
	 */
	public static void show(Context c)
	{
		c.startActivity(new Intent(c, MyActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The resource boolean chooses a fixed orientation, portrait or landscape, and it is
		// requested before super.onCreate.
		if (getResources().getBoolean(R.bool.portrait_only))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onCreate(savedInstanceState);
		
		mMall = SimonApplication.getApp().getCurrentMall();
		
		mHasEvents = mMall.getMallFlags().getHasEvents();
		mHasDeals = mMall.getMallFlags().getHadDeals();
		mHasEntertainment = mMall.getMallFlags().getHasEntertainment();
		mHasDining = mMall.getMallFlags().getHasDining();
		mHasNews = mMall.getMallFlags().getHasNews();
		
		mMyItems = MyItems.getInstance(MyActivity.this);
		mMyStores = MyStores.getInstance(MyActivity.this);
		
		setContentView(R.layout.activity_my);
		
		mStoresValue = (TextView)findViewById(R.id.stores_value);
		mDealsValue = (TextView)findViewById(R.id.deals_value);
		mClearAll = (TextView)findViewById(R.id.clear_all);
		mLeftItems = (TextView)findViewById(R.id.left_items);
		mEditable = (TextView)findViewById(R.id.editable);
		mZeroItemsLeft = findViewById(R.id.zero_items_left);
		mViewPager = (ViewPager)findViewById(R.id.pager);
		mZeroItemsRight = findViewById(R.id.zero_items_right);
		mExpandableListView = (ExpandableListView)findViewById(R.id.expandable_list);
		
		// A "more" label turns white only when the mall has that section, and the matching onMore
		// handler checks the same flag, so an unlit label does nothing.
		if(mHasEvents)
		{
			((TextView)findViewById(R.id.more_events)).setTextColor(getResources().getColor(R.color.White));
		}
		
		if(mHasDeals)
		{
			((TextView)findViewById(R.id.more_deals)).setTextColor(getResources().getColor(R.color.White));
		}
		
		if(mHasNews)
		{
			((TextView)findViewById(R.id.more_news)).setTextColor(getResources().getColor(R.color.White));
		}
		
		mEmailItems = (TextView)findViewById(R.id.email_items);
		
		// The list data must be built before the list adapter is created, because the adapter
		// keeps references to mStores and mStoreItems.
		updateValues();
		
		buildExpandableListData();
		
		// The pager has one page per saved store plus one per saved item.
		myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		
		mViewPager.setAdapter(myFragmentPagerAdapter);
		
		mMyBaseExpandableListAdapter = new MyBaseExpandableListAdapter(this, mStores, mStoreItems);
		mExpandableListView.setAdapter(mMyBaseExpandableListAdapter);
		
		mDialog = findViewById(R.id.dialog);
		mDialog.setOnTouchListener(new DialogTouchListener());
	}
	
	// Consumes touches so they don't reach the views behind the dialog
	public class DialogTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			return true;
		}
	}
	
	/**
	 * Clears both singletons before notifying, so getCount and the rebuilt list see zero entries.
	 * Edit mode is reset so that rows saved later do not show delete buttons.
	 */
	public void onDialogYes(View v)
	{
		mDialog.setVisibility(View.GONE);
		mEditableMode = false;
		mEditable.setText("EDIT");
		mMyItems.clear(MyActivity.this);
		mMyStores.clear(MyActivity.this);
		myFragmentPagerAdapter.notifyDataSetChanged();
		updateValues();
		buildExpandableListData();
		mMyBaseExpandableListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Only hides the overlay; the saved data is unchanged.
	 */
	public void onDialogNo(View v)
	{
		mDialog.setVisibility(View.GONE);
	}
	
	public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter
	{
		public MyFragmentPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}
		
		/**
		 * Stores come first, then items, which matches the indexing in MyFragment; for example, 2
		 * stores and 3 items give 5 pages.
		 */
		@Override
		public int getCount()
		{
			return (mMyStores.size() + mMyItems.size());
		}
		
		/**
		 * Only the index is passed; the fragment looks up its store or item when its view is
		 * created.
		 */
		@Override
		public Fragment getItem(int position)
		{
			MyFragment myFragment = new MyFragment();
			
			Bundle args = new Bundle();
			args.putInt("position", position);
			myFragment.setArguments(args);
			
			return myFragment;
		}
		
		/**
		 * POSITION_NONE makes notifyDataSetChanged recreate every page. After a deletion the
		 * entries shift, so each page must rebuild from its new index instead of keeping stale
		 * content.
		 */
		@Override
		public int getItemPosition(Object object)
		{
			return POSITION_NONE;
		}
	}
	
	/**
	 * Groups are the stores in mAdapterStores order, and a group's children are that store's items
	 * taken from the map.
	 */
	public class MyBaseExpandableListAdapter extends BaseExpandableListAdapter
	{
		private Context mContext;
		private List<Store> mAdapterStores;
		private HashMap<Store, List<Item>> mAdapterStoreItems;
		
		private LayoutInflater mLayoutInflater;
		
		public MyBaseExpandableListAdapter(Context context, List<Store> stores, HashMap<Store, List<Item>> storeItems)
		{
			mContext = context;
			mAdapterStores = stores;
			mAdapterStoreItems = storeItems;
			
			mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getGroupCount()
		{
			return mAdapterStores.size();
		}
		
		@Override
		public int getChildrenCount(int groupPosition)
		{
			// Needs a map entry for every group store, which buildExpandableListData puts for each
			// store it adds.
			return mAdapterStoreItems.get(mAdapterStores.get(groupPosition)).size();
		}
		
		@Override
		public Object getGroup(int groupPosition)
		{
			return mAdapterStores.get(groupPosition);
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return mAdapterStoreItems.get(mAdapterStores.get(groupPosition)).get(childPosition);
		}
		
		/**
		 * Ids are plain positions; because hasStableIds returns false, the list does not rely on
		 * them across changes.
		 */
		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}
		
		@Override
		public boolean hasStableIds()
		{
			return false;
		}
		
		/**
		 * Recycles convertView. The delete button's visibility is set in both branches because a
		 * recycled row may still hold the other state. The Store is tagged under R.id.store so the
		 * click handler knows what to remove.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			Store store = (Store)getGroup(groupPosition);
			if(convertView == null)
			{
				convertView = mLayoutInflater.inflate(R.layout.my_store, null);
			}
			
			TextView title = (TextView)convertView.findViewById(android.support.v4.R.id.title);
			title.setText(store.getTitle());
			
			View delete = convertView.findViewById(R.id.delete);
			if(mEditableMode)
			{
				delete.setVisibility(View.VISIBLE);
				delete.setTag(R.id.store, store);
				delete.setOnClickListener(new deleteStoreClick());
			}
			else
			{
				delete.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		/**
		 * Same recycling and tagging as group rows, with the Item tagged under R.id.item.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			Item item = (Item)getChild(groupPosition, childPosition);
			if(convertView == null)
			{
				convertView = mLayoutInflater.inflate(R.layout.my_store_item, null);
			}
			
			TextView title = (TextView)convertView.findViewById(android.support.v4.R.id.title);
			title.setText(item.getTitle());
			
			View delete = convertView.findViewById(R.id.delete);
			if(mEditableMode)
			{	
				delete.setVisibility(View.VISIBLE);
				delete.setTag(R.id.item, item);
				delete.setOnClickListener(new deleteItemClick());
			}
			else
			{	
				delete.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return false;
		}
	}
	
	/**
	 * Removes the store and every saved item whose brand id equals the store's.
	 */
	class deleteStoreClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Store store = (Store)v.getTag(R.id.store);
			
			mMyStores.remove(store, MyActivity.this);
			
			// Also drop the saved items belonging to the removed store
			for(int i = mMyItems.size() - 1; i >= 0; i--)
			{
				Item item = mMyItems.get(i);
				if(item.getBrandId().equals(store.getBrandId()))
				{
					mMyItems.remove(item, MyActivity.this);
				}
			}
			
			// Same refresh order as every other change: pager, counters, list data, list adapter.
			myFragmentPagerAdapter.notifyDataSetChanged();
			updateValues();
			buildExpandableListData();
			mMyBaseExpandableListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Removes only this item; its store stays saved.
	 */
	class deleteItemClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Item item = (Item)v.getTag(R.id.item);
			
			mMyItems.remove(item, MyActivity.this);
			
			myFragmentPagerAdapter.notifyDataSetChanged();
			updateValues();
			buildExpandableListData();
			mMyBaseExpandableListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * For each saved store, collects the saved items with an equal brand id. An item whose brand
	 * id matches no saved store is missing from the list but still has a pager page. Stores
	 * sharing a brand id each list the same items.
	 */
	public void buildExpandableListData()
	{
		mStores.clear();
		mStoreItems.clear();
		for(int i = 0; i < mMyStores.size(); i++)
		{
			Store store = mMyStores.get(i);
			
			mStores.add(store);
			
			List<Item> storeItems = new ArrayList<Item>();
			for(int j = 0; j < mMyItems.size(); j++)
			{
				Item item = mMyItems.get(j);
				if(item.getBrandId().equals(store.getBrandId()))
				{
					storeItems.add(item);
				}
			}
			
			mStoreItems.put(mMyStores.get(i), storeItems);
		}
	}
	
	/**
	 * Updates the store and deal counters. When both are zero, the empty placeholders appear and
	 * the action labels turn grey. INVISIBLE keeps the hidden views' layout space.
	 */
	public void updateValues()
	{
		mStoresValue.setText(Integer.toString(mMyStores.size()));
		mDealsValue.setText(Integer.toString(mMyItems.size()));
		
		if(mMyItems.size() == 0 && mMyStores.size() == 0)
		{
			mZeroItemsLeft.setVisibility(View.VISIBLE);
			mZeroItemsRight.setVisibility(View.VISIBLE);
			mExpandableListView.setVisibility(View.INVISIBLE);
			mLeftItems.setVisibility(View.INVISIBLE);
			mViewPager.setVisibility(View.INVISIBLE);
			mClearAll.setTextColor(getResources().getColor(R.color.disabled_grey));
			mEditable.setTextColor(getResources().getColor(R.color.disabled_grey));
			mEmailItems.setTextColor(getResources().getColor(R.color.disabled_grey));
		}
		else
		{
			mZeroItemsLeft.setVisibility(View.INVISIBLE);
			mZeroItemsRight.setVisibility(View.INVISIBLE);
			mExpandableListView.setVisibility(View.VISIBLE);
			mLeftItems.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.VISIBLE);
			mClearAll.setTextColor(getResources().getColor(R.color.White));
			mEditable.setTextColor(getResources().getColor(R.color.White));
			mEmailItems.setTextColor(getResources().getColor(R.color.White));
		}
	}
	
	/**
	 * Ignored when nothing is saved. The label names the mode the next tap leads to, and notifying
	 * the adapter redraws the rows with or without delete buttons.
	 */
	public void onEditable(View v)
	{
		if (mMyItems.size() != 0 || mMyStores.size() != 0)
		{
			if (mEditableMode)
			{
				mEditable.setText("EDIT");
			}
			else
			{
				mEditable.setText("DONE");
			}
			mEditableMode = !mEditableMode;
			mMyBaseExpandableListAdapter.notifyDataSetChanged();
		}
	}
	
	public void onTapToClose(View v)
	{
		finish();
	}
	
	/**
	 * Shows the confirmation only when something is saved; the actual clearing happens in
	 * onDialogYes.
	 */
	public void onClearAll(View v)
	{
		if (mMyItems.size() != 0 || mMyStores.size() != 0)
		{
			mDialog.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Opens content only when the mall has events; the news and deals handlers below follow the
	 * same rule.
	 */
	public void onMoreEvents(View v)
	{
		if(mHasEvents)
		{
			ContentActivity.showEvents(this, null);
		}
	}
	
	public void onMoreDeals(View v)
	{
		if(mHasDeals)
		{
			ContentActivity.showDeals(this, null);
		}
	}
	
	public void onMoreNews(View v)
	{
		if(mHasNews)
		{
			ContentActivity.showNews(this, null);
		}
	}
	
	/**
	 * Builds a plain-text summary of saved stores and items and hands it to an email app through a
	 * chooser; it does nothing when nothing is saved.
	 */
	public void onEmailItems(View v)
	{
		if (mMyItems.size() != 0 || mMyStores.size() != 0)
		{
			String subject = "Deals, Events & News at " + mMall.getMallName();
			String stores = "";
			for (int i = 0; i < mMyStores.size(); i++)
			{
				Store store = mMyStores.get(i);
				// Stores with brand id 0 are left out of the email.
				if (store.getBrandId() != 0)
				{
					stores += store.getTitle() + "\n";
					// A phone line ends with a blank line; without a phone, one extra newline
					// keeps the stores apart. For example, title "X" with hours "9-5" and no phone
					// gives "X\n9-5\n\n".
					if (store.getHours() != null)
					{
						stores += store.getHours() + "\n";
					}
					if (store.getPhone() != null)
					{
						stores += "Phone: " + store.getPhone() + "\n\n";
					}
					else
					{
						stores += "\n";
					}
				}
			}
			
			String deals = "";
			String events = "";
			String news = "";
			for (int i = 0; i < mMyItems.size(); i++)
			{
				Item item = mMyItems.get(i);
				
				String tempItem = item.getTitle() + "\n";
				if (item.getSubtitle() != null)
				{
					tempItem += item.getSubtitle() + "\n";
				}
				if (item.getDescription() != null)
				{
					tempItem += item.getDescription() + "\n---------------\n\n";
				}
				else
				{
					tempItem += "---------------\n\n";
				}
				
				// Any type other than "news" or "event" goes into the deals section.
				if (item.getType().equals("news"))
				{
					news += tempItem;
				}
				else if (item.getType().equals("event"))
				{
					events += tempItem;
				}
				else
				{
					deals += tempItem;
				}
			}
			
			// Empty sections are skipped. Sections appear in the order stores, deals, events,
			// news, and the stores section gets one extra trailing newline.
			String body = "";
			
			if (!stores.equals(""))
			{
				body += "STORES:\n\n" + stores + "\n";
			}
			
			if (!deals.equals(""))
			{
				body += "SALES, DEALS & OFFERS:\n\n" + deals;
			}
			
			if (!events.equals(""))
			{
				body += "EVENTS:\n\n" + events;
			}
			
			if (!news.equals(""))
			{
				body += "NEWS:\n\n" + news;
			}
			
			// appendQueryParameter encodes the subject and body into the mailto URI, which
			// ACTION_SENDTO then carries to the mail app.
			Uri uri = Uri.parse("mailto:" + "").buildUpon().appendQueryParameter("subject", subject).appendQueryParameter("body", body).build();
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
			
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		}
	}
}
