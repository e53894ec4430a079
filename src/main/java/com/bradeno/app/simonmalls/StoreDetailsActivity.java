/*
 * Detail page for one store in the current mall. The tenant from the intent supplies the ID for an
 * asynchronous detail request, and the fetched tenant replaces it. On success the name,
 * recommendation text, HTML description, call button and deals button are filled in. Later button
 * handlers use that loaded tenant and the phone number built from it to place a call, post a
 * recommendation, open the store's deals or hours, or share the store by e-mail from an HTML
 * template in the assets.
 */
package com.bradeno.app.simonmalls;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.bradeno.app.simonmalls.bo.Recommends;
import com.bradeno.app.simonmalls.bo.Tenant;
import com.bradeno.app.simonmalls.services.AsyncSimonAPI;
import com.norvino.app.simonmalls.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StoreDetailsActivity extends BaseActivity
{

    private TextView nameTextView;
    private WebView webView;
    private TextView recommendTextView;
    private Button callButton;
    private Button viewDealsButton;
    private Button viewPropertyMapButton;

    private Tenant tenant;
    /**
     * Set only when the tenant has both an area code and a phone number; otherwise the call button
     * that uses it is hidden.
     */
    private String number;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.store_details);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            tenant = (Tenant) extras.getSerializable("tenant");
        }

        init();

        nameTextView = (TextView) findViewById(R.id.text_view_name);
        recommendTextView = (TextView) findViewById(R.id.text_view_recommend);
        webView = (WebView) findViewById(R.id.web_engine);
        callButton = (Button) findViewById(R.id.button_call);
        viewDealsButton = (Button) findViewById(R.id.button_view_deal);
        viewPropertyMapButton = (Button) findViewById(R.id.button_view_property_map);

        updateMallHeader(true);

        // Only the ID of the intent's tenant is used here; onSuccess replaces the whole object
        // with the response.
        AsyncSimonAPI.retrieveStoreDetails(this, tenant.tenantID, new AsyncSimonAPI.APIResult<Tenant>()
        {
            @Override
            public void onSuccess(Tenant t)
            {
                tenant = t;
            }

            @Override
            public void onError()
            {
            }

            @Override
            public void onErrorDialog()
            {
                // When the error dialog is reached, the activity closes rather than showing empty
                // fields.
                finish();
            }

            @Override
            public void onDone(boolean success)
            {
                if (success)
                {
                    nameTextView.setText(tenant.tenantName);
                    recommendTextView.setText(tenant.getRecommend());

                    if (tenant.description != null)
                    {
                        // The description is rendered as HTML with an empty base URL, so its
                        // markup is displayed rather than shown as text.
                        webView.loadDataWithBaseURL("", tenant.description,
                                "text/html", "utf-8", null);
                    }

                    if (isNotNullorEmpty(tenant.areaCode) && isNotNullorEmpty(tenant.phoneNumber))
                    {
                        number = tenant.areaCode + "-" + tenant.phoneNumber;
                        callButton.setText("Call " + number);
                    }
                    else
                    {
                        callButton.setVisibility(View.GONE);
                    }

                    // hasPromotion is a string flag: "true" in any letter case shows the deals
                    // button, and any other value hides it.
                    if (tenant.hasPromotion.equalsIgnoreCase("true"))
                    {
                        viewDealsButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        viewDealsButton.setVisibility(View.GONE);
                    }

                    // The property-map button is hidden for every store.
                    viewPropertyMapButton.setVisibility(View.GONE);
                }
            }
        });

    }

    public void meToo(final View v)
    {
        // Posts a recommendation for this tenant with the codes "m" and "t" and the meTooUUID
        // identifier.
        AsyncSimonAPI.recommends(this, "m", "t", tenant.tenantID, meTooUUID, new AsyncSimonAPI.APIResult<Recommends>()
        {
            Recommends recs;

            @Override
            public void onSuccess(Recommends t)
            {
                recs = t;
            }

            @Override
            public void onError()
            {
            }

            @Override
            public void onDone(boolean success)
            {
                // After a successful post, the button stops accepting clicks, switches to its
                // disabled drawable, and the recommendation text is replaced with the text from
                // the response.
                if (success)
                {
                    v.setClickable(false);
                    v.setBackgroundResource(R.drawable.metoobutton_disabled);
                    recommendTextView.setText(recs.getRecommend());
                }
            }
        });
    }

    public void callNumber(View v)
    {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        startActivity(callIntent);
    }

    public void viewDeal(View v)
    {
        ActivityUtil.showStoreDeals(this, tenant, mall);
    }

    public void viewPropertyMap(View v)
    {
    }

    public void viewStoreHours(View v)
    {
        ActivityUtil.showHours(this, mall, "store");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    public void sendEmail(View v)
    {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        // HTML template in the app's assets whose format specifiers receive the store name, mall
        // address and store link.
        String file = "Template/store_email.html";

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Simon App | Share Store");

        AssetManager assetManager = getAssets();
        try
        {

            InputStream inputStream = assetManager.open(file);
            InputStreamReader isReader = new InputStreamReader(inputStream);
            BufferedReader bufReader = new BufferedReader(isReader);
            String email = "";
            boolean done = false;
            // Lines are joined without separators, so line breaks in the template are dropped and
            // only its HTML tags lay out the text.
            while (!done)
            {
                String tmp = bufReader.readLine();
                if (tmp != null)
                {
                    email += tmp;
                }
                else
                {
                    done = true;
                }
            }
            bufReader.close();
            String storeInfo = tenant.tenantName + "<br/>";
            String address = mall.mallDisplayName + "<br/>"
                    + mall.address + "<br/>" + mall.city + ", " + mall.state
                    + " " + mall.zip + "<br/>";
            String link = "http://www.norvino.com/Mall/TenantDetail.aspx?id="
                    + mall.mallID + "&tid=" + tenant.tenantID;
            // String.format fills the template's specifiers in order with store name, mall address
            // and store link; Html.fromHtml then turns the markup into styled text for the message
            // body.
            emailIntent.putExtra(Intent.EXTRA_TEXT,
                    Html.fromHtml(String.format(email, storeInfo, address,
                            link)));

        }
        catch (IOException e)
        {
        }

        // Reached even when the template fails to load; in that case the e-mail carries only the
        // subject.
        startActivity(emailIntent);
    }

}
