/*
 * Lets the user choose another mall. Three button handlers pass the current mall on to a
 * search-by-name screen or to ShowMapActivity, and a fourth opens an advertised page in an
 * external viewer. The class reuses BaseActivity's init and menu handling but inflates its own
 * menu.
 */
package com.bradeno.app.simonmalls;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.norvino.app.simonmalls.R;

public class ChangeMallActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, which is why this
		// call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.old_change_mall);
		init();
	}
	
    public void findMallByName(View view) {
    	Intent intent = new Intent(this, FindMallByNameActivity.class);
		intent.putExtra("mall", mall);
		startActivity(intent);
    }
    
    /**
     * Both map handlers open ShowMapActivity and differ only in find_all, which is true here and
     * false in findMallNear.
     */
    public void findMallsAround(View view) {
    	Intent intent = new Intent(this, ShowMapActivity.class);
		intent.putExtra("mall", mall);
		intent.putExtra("find_all", true);
		startActivity(intent);
    }
  
    public void findMallNear(View view) {
    	Intent intent = new Intent(this, ShowMapActivity.class);
		intent.putExtra("mall", mall);
		intent.putExtra("find_all", false);
		startActivity(intent);
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_no_change_mall, menu);
        return true;
    }
    
    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    public void showAd(View view){
        // The address comes from a string resource and is opened by whichever app handles
        // ACTION_VIEW for it.
        Uri uri = Uri.parse(getString(R.string.AdShoppingSpreeURL));
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
    }

}
