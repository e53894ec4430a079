/*
 * Builds one ViewPager page that shows either a saved store or a saved item, chosen by the
 * "position" argument. The entry is looked up in the singletons when the view is created, so the
 * index is read against their contents at that moment. Positions below the store count are stores,
 * and later positions are items offset by the store count. Both cases inflate the same layout and
 * make only their own section visible.
 */
package com.norvino.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvino.app.simonmalls.R;
import com.norvino.network.CachedImageDownloader;
import com.norvino.util.Item;
import com.norvino.util.MyItems;
import com.norvino.util.MyStores;
import com.norvino.util.Store;

public class MyFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		// Reads the same singletons the activity shows, so page indexes match
		// MyFragmentPagerAdapter's count.
		MyStores myStores = MyStores.getInstance(getActivity());
		MyItems myItems = MyItems.getInstance(getActivity());
		
		// Pages list the stores first, then the items
		int position = getArguments().getInt("position");
		
		View rootView;
		// For example, with 2 stores, position 3 maps to item index 1.
		if(position >= myStores.size())
		{
			Item item = myItems.get(position - myStores.size());
			
			String image = item.getImage();
			
			rootView = inflater.inflate(R.layout.my_fragment, container, false);
			
			rootView.findViewById(R.id.item).setVisibility(View.VISIBLE);
			((TextView)rootView.findViewById(R.id.item_title)).setText(item.getTitle());
			((TextView)rootView.findViewById(R.id.item_subtitle)).setText(item.getSubtitle());
			
			ImageView itemImage = (ImageView)rootView.findViewById(R.id.item_image);
			// A non-null image URL is downloaded asynchronously, scaled to 150x150, with a
			// transparent placeholder. Without one, a built-in icon is picked by type, and
			// anything not "event" or "news" gets the deal icon.
			if(image != null)
			{
				CachedImageDownloader cachedImageDownloader = new CachedImageDownloader(getActivity(), itemImage);
				cachedImageDownloader.scaleDownloadedImage(150, 150);
				cachedImageDownloader.defaultImage(android.R.color.transparent);
				cachedImageDownloader.execute(image);
			}
			else
			{
				String type = item.getType();
				if(type.equals("event"))
				{
					itemImage.setImageResource(R.drawable.content_event);
				}
				else if(type.equals("news"))
				{
					itemImage.setImageResource(R.drawable.content_news);
				}
				else
				{
					itemImage.setImageResource(R.drawable.content_deal);
				}
			}
		}
		else
		{
			Store store = myStores.get(position);
			
			rootView = inflater.inflate(R.layout.my_fragment, container, false);
			
			rootView.findViewById(R.id.store).setVisibility(View.VISIBLE);
			((TextView)rootView.findViewById(R.id.store_description)).setText(store.getDescription());
			
			ImageView storeLogo = (ImageView)rootView.findViewById(R.id.store_logo);
			
			String image = store.getImage();
			// A null or empty image shows the store title as text instead; only a real image makes
			// the logo view visible.
			if (image == null || image.length() == 0)
			{
				((TextView)rootView.findViewById(R.id.store_fallback)).setText(store.getTitle());
			}
			else
			{
				storeLogo.setVisibility(View.VISIBLE);
				// Same download steps as for items, but scaled to 125x125.
				CachedImageDownloader cachedImageDownloader = new CachedImageDownloader(getActivity(), storeLogo);
				cachedImageDownloader.scaleDownloadedImage(125, 125);
				cachedImageDownloader.defaultImage(android.R.color.transparent);
				cachedImageDownloader.execute(image);
			}
		}
		
		return rootView;
	}
}
