/*
 * Menu screen whose buttons open searches tied to the inherited mall. The three store buttons all
 * open the same store search and differ only in the type code "s", "d" or "e", which
 * FindStoreActivity turns into its screen title. showAd opens the URL held in a string resource
 * through an ACTION_VIEW intent.
 */
package com.bradeno.app.simonmalls;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.norvino.app.simonmalls.R;

public class FindActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find);

		init();
	}

	public void findMall(View view) {
		ActivityUtil.showFindMallActivity(this, mall);
	}

	public void findStoreByName(View view) {	
		ActivityUtil.showFindStoreActivity(this, "s", mall);
	}

	public void findDining(View view) {	
		ActivityUtil.showFindStoreActivity(this, "d", mall);
	}

	public void findEntertainment(View view) {	
		ActivityUtil.showFindStoreActivity(this, "e", mall);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_no_find, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
    public void showAd(View view) {
   	 
		Uri uri = Uri.parse(getString(R.string.AdAmexGiftcardURL));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
         startActivity(intent);
   }
}
