/*
 * Builds one page of the welcome hero pager from its "position" argument. The device_type string
 * resource chooses between the tablet images and the "_m" set. Positions 0, 1 and 2 choose both
 * the image and the button target: TenantActivity, ContentActivity.showDeals or MallMapActivity.
 * Any other position leaves the inflated image and a button without a listener.
 */
package com.norvino.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.norvino.app.simonmalls.R;

public class HeroFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments Bundle must be set when the fragment is created, or this throws. A missing
		// "position" key reads as 0 and shows the first page.
		int position = getArguments().getInt("position");
		// inflate the pager page layout
		View view = inflater.inflate(R.layout.mall_main_pager, container, false);
		ImageView heroImage = (ImageView) view.findViewById(R.id.welcome_hero);

		Button button = (Button) view.findViewById(R.id.link);

		// Matching ignores case, so "tablet" or "Tablet" both select the large images; any other
		// value uses the "_m" drawables.
		if (getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) {
			switch (position) {
			case 0:
				heroImage.setImageResource(R.drawable.welcome_hero);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						// getActivity() is read at click time, when the fragment's host activity
						// starts the next screen.
						TenantActivity.show(getActivity());

					}
				});
				break;

			case 1:
				heroImage.setImageResource(R.drawable.welcome_hero_2);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						ContentActivity.showDeals(getActivity(), null);

					}
				});
				break;
			case 2:
				heroImage.setImageResource(R.drawable.welcome_hero_3);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						MallMapActivity.show(getActivity());

					}
				});
				break;
			}
		} else {
			switch (position) {
			case 0:
				heroImage.setImageResource(R.drawable.welcome_hero_m);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						TenantActivity.show(getActivity());

					}
				});
				break;

			case 1:
				heroImage.setImageResource(R.drawable.welcome_hero_2_m);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						ContentActivity.showDeals(getActivity(), null);

					}
				});
				break;
			case 2:
				heroImage.setImageResource(R.drawable.welcome_hero_3_m);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						MallMapActivity.show(getActivity());

					}
				});
				break;
			}
		}

		return view;
	}
}
