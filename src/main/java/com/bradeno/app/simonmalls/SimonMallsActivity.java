/*
 * Home screen for one mall. On creation it reloads the mall's full details by ID on a worker
 * thread behind a progress dialog, then either shows this screen or forwards to the mall's about
 * page. With no current mall, or when the detail call fails, the user is sent to the mall picker
 * and this activity finishes. The public methods that take a View route to the detail, hours,
 * parking, directions or phone screens for the loaded mall. details builds a menu whose entries
 * shift depending on whether the mall has a phone number.
 */
package com.bradeno.app.simonmalls;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.bradeno.app.simonmalls.bo.Mall;
import com.bradeno.app.simonmalls.services.SimonAPI;
import com.norvino.app.simonmalls.R;

import java.util.ArrayList;

public class SimonMallsActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        init();

        if (mall != null)
        {
            final String id = mall.mallID;
            // Indeterminate and not cancelable, so the user waits until a dismiss call from the
            // callbacks below.
            final ProgressDialog pd = ProgressDialog.show(this, "Please wait", "Loading mall details...", true, false);
            Thread thread = new Thread(new Runnable()
            {
                public void run()
                {
                    // Keeps the object from before the reload; the fetched details replace mall,
                    // and afterwards the old object's current-location coordinates are copied onto
                    // the new one.
                    final Mall tmpMall = mall;
                    mall = SimonAPI.retrieveMallDetails(SimonMallsActivity.this, id);
                    // On error the callback closes the dialog, opens the mall picker with no
                    // preselected mall and finishes; when result is false the UI block below only
                    // dismisses the dialog.
                    final boolean result = ActivityUtil.testLastServiceCall(mall, SimonMallsActivity.this, true, new ActivityUtil.ErrorCallback()
                    {
                        @Override
                        public void callback()
                        {
                            pd.dismiss();
                            ActivityUtil.showFindMallActivity(SimonMallsActivity.this, null);
                            finish();
                        }
                    });
                    // View changes must happen on the UI thread, so the outcome is applied here
                    // rather than in the worker.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            pd.dismiss();
                            if (result)
                            {
                                if (tmpMall != null)
                                {
                                    mall.currentLocationLat = tmpMall.currentLocationLat;
                                    mall.currentLocationLong = tmpMall.currentLocationLong;
                                }
                                // When the mall does not use the home screen, its about page opens
                                // in place of this one and this activity closes.
                                if (!mall.showHome()) 
                                {
                                    ActivityUtil.showAboutMallActivity(SimonMallsActivity.this, mall);
                                    finish();
                                }
                                else
                                {
                                    updateMallHeader(true);
                                }
                            }
                        }
                    });
                }
            });
            thread.start();
        }
        else
        {
            // The alert is not cancelable; its callback sends the user to the mall picker and
            // closes this activity.
            ActivityUtil.showAlert("No current mall", "Please select a mall", this, false, new ActivityUtil.ErrorCallback()
            {
                @Override
                public void callback()
                {
                    ActivityUtil.showFindMallActivity(SimonMallsActivity.this, null);
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_no_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes the whole mall and the view type's string form to MallDetailsActivity under the
     * "mall" and "show_view" extras.
     */
    private void showMallDetails(ActivityUtil.ViewType type)
    {
        Intent intent = new Intent(this, MallDetailsActivity.class);
        intent.putExtra("mall", mall);
        intent.putExtra("show_view", type.toString());
        startActivity(intent);
    }

    public void showMallDeals(View view)
    {
        showMallDetails(ActivityUtil.ViewType.DEAL);
    }

    public void showMallEvents(View view)
    {
        showMallDetails(ActivityUtil.ViewType.EVENT);
    }

    public void showMallStores(View view)
    {
        showMallDetails(ActivityUtil.ViewType.STORE);
    }

    public void showMallDining(View view)
    {
        showMallDetails(ActivityUtil.ViewType.DINING);
    }

    public void showMallEntertainment(View view)
    {
        showMallDetails(ActivityUtil.ViewType.ENTERTAINMENT);
    }

    public void showMallHours(View v)
    {
        ActivityUtil.showHours(this, mall, "mall");
    }

    public void showAboutMall(View v)
    {
        ActivityUtil.showAboutMallActivity(this, mall);
    }

    public void changeMall(View v)
    {
        ActivityUtil.showFindMallActivity(this, mall);
    }

    public void parking(View v)
    {
        ActivityUtil.showParkingActivity(this, mall);
    }

    public void drivingDirections(View v)
    {
        ActivityUtil.showDirections(this, mall);
    }

    private void call()
    {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // Joins area code and number with a hyphen, so area code 555 and phone 0100 give
        // tel:555-0100.
        callIntent.setData(Uri.parse("tel:" + mall.areaCode + "-" + mall.phone));
        startActivity(callIntent);
    }

    public void details(View v)
    {
        ArrayList<CharSequence> list = new ArrayList<CharSequence>();
        list.add("About the Mall");
        list.add("Maps & Directions");

        // The phone entry is added only when both parts are non-empty, so the list has five items
        // with a phone number and four without.
        if (isNotNullorEmpty(mall.areaCode) && isNotNullorEmpty(mall.phone))
        {
            String number = mall.areaCode + "-" + mall.phone;
            list.add(number);
        }
        list.add("Hours");

        list.add("Cancel");

        // Declared final so the click handler can read its length and tell which of the two
        // layouts was built.
        final CharSequence[] items = list.toArray(new CharSequence[list.size()]);

        // The dialog title is the mall's postal address on two lines.
        String title = mall.address + "\n" + mall.city + ", " + mall.state + " " + mall.zip;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Indexes follow the list above: with five items, 2 is the phone and 3 is Hours;
                // with four, 2 is Hours and 3 is Cancel, which does nothing here. Cancel has no
                // case of its own.
                switch(item)
                {
                case 0:
                    ActivityUtil.showAboutMallActivity(SimonMallsActivity.this, mall);
                    break;
                case 1:
                    ActivityUtil.showDirections(SimonMallsActivity.this, mall);
                    break;
                case 2:
                    if (items.length == 5)
                    {
                        call();
                    }
                    else
                    {
                        ActivityUtil.showHours(SimonMallsActivity.this, mall, "mall");
                    }
                    break;
                case 3:
                    if (items.length == 5)
                    {
                        ActivityUtil.showHours(SimonMallsActivity.this, mall, "mall");
                    }
                    break;
                }
            }
        });
        builder.show();
    }
}
