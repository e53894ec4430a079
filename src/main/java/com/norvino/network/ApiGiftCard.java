/*
 * Requests a gift card balance by posting form fields to a separate endpoint that answers in XML,
 * and turns that XML into a GiftCard for the caller. getBalance checks its arguments, builds a
 * fresh Retrofit adapter with an XML Accept header and a timed OkHttp client, and sends the call
 * through GiftCardCallbackProxy. The proxy pulls the balance, date or response text out of the
 * body by string search. It reports parse problems to the caller's success callback as a GiftCard
 * carrying an error response string; only transport failures reach the failure callback.
 */
package com.norvino.network;

import android.content.Context;
import android.util.Log;

import com.norvino.app.simonmalls.R;
import com.norvino.network.json.GiftCard;
import com.norvino.util.ParamUtil;
import com.squareup.okhttp.OkHttpClient;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public class ApiGiftCard
{
    /*
     * Static Variables
     */
    private static final String TAG = "ApiGiftCard";
    
    /*
     * Instance Variables
     */
    private Context mContext = null;
    /**
     * Rebuilt on every getBalance call, so it only holds the proxy from the latest request.
     */
    private RestGiftCard mRestGiftCard = null;
    
    public ApiGiftCard(Context context)
    {
        mContext = context;
    }
    
    /**
     * Adds an Accept header asking for XML, which the proxy then parses by tag search.
     */
    RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("Accept", "Application/XML");
        }
    };
    
    /**
     * cardnumber and expDate are also passed to the proxy so the returned GiftCard can carry them,
     * since the XML is only searched for balance, date and response text.
     */
    public void getBalance(String authtoken, String cardnumber, String expDate, String cvv, String response, Callback<GiftCard> cb)
    {
        ParamUtil.validateString("token", authtoken);
        ParamUtil.validateString("cardnumber", cardnumber);
        ParamUtil.validateString("cvv", cvv);
        ParamUtil.validateString("expdate", expDate);
        ParamUtil.validateObject("cb", cb);
            
        // Initialize resources
        OkHttpClient oldOkhttpClient = new OkHttpClient();
        // NetUtil.setTimeout is applied to a fresh client created for this request.
        NetUtil.setTimeout(oldOkhttpClient);
        String endPoint = mContext.getString(R.string.SimonOLDApiUrl);
        mContext.getString(R.string.SimonAPIKey);
        // A new adapter and proxy are created per call rather than reused like the content API's.
        mRestGiftCard = new RestAdapter.Builder()
            .setEndpoint(endPoint)
            .setRequestInterceptor(requestInterceptor)
            .setClient(new OkClient(oldOkhttpClient))
            .build()
            .create(RestGiftCard.class);
        // Arguments follow the interface's order (authtoken, cardnumber, cvv, response, expdate),
        // which differs from this method's own parameter order.
        mRestGiftCard.getBalance(authtoken, cardnumber, cvv, response, expDate, new GiftCardCallbackProxy(cardnumber,expDate, cb));
    
    }

    public interface RestGiftCard
    {
        @FormUrlEncoded
        @POST("/android/getgcbalance")
        public void getBalance(
                @Field("authtoken") String authtoken,
                @Field("cardnumber") String cardnumber,
                @Field("cvv") String cvv,
                @Field("response") String response,
                @Field("expdate") String expdate,
                Callback<Response> cb
                );
    }
    
    /**
     * Adapts the raw Response callback to Callback<GiftCard> by parsing the body itself.
     */
    private class GiftCardCallbackProxy implements Callback<Response>
    {
        Callback<GiftCard> mTarget;
        String mCard;
        String mExpdate;
        
        private GiftCardCallbackProxy(String card,String expdate, Callback<GiftCard> target)
        {
            super();
            ParamUtil.validateObject("target", target);
            
            mCard = card;
            mExpdate = expdate;
            mTarget = target;
        }
        
        @Override
        public void success(Response result, Response rawResponse)
        {
            GiftCard gc = null;
            // A null result skips parsing and still calls success, with a GiftCard holding only an
            // error response.
            if(ParamUtil.checkObject(result))
            {
                try
                {
                    gc = new GiftCard();
                    gc.setCardNumber(mCard);
                    gc.setCardExpirationDate(mExpdate);
                    // Card type is set only for prefixes 3 and 4; other numbers leave it unset.
                    if (mCard.startsWith("3"))
                    {
                        gc.setCardType("amex");
                    }
                    else if (mCard.startsWith("4"))
                    {
                        gc.setCardType("visa");
                    }
                    String resultXml = NetUtil.convertStreamToString(result.getBody().in());
                    if(ParamUtil.checkString(resultXml))
                    {
                        // indexOf returns -1 for a missing tag, making ndxStart 12 (one less than
                        // the 13-character tag length), which fails the check below; a found tag
                        // always gives at least 13.
                        int ndxStart = resultXml.indexOf("<cardbalance>") + "<cardbalance>".length();
                        int ndxEnd = resultXml.indexOf("</cardbalance>");
                        if((ndxStart >= "<cardbalance>".length()) && (ndxEnd != -1))
                        {
                            gc.setCardBalance(resultXml.substring(ndxStart, ndxEnd));
                            
                            ndxStart = resultXml.indexOf("<datetime>") + "<datetime>".length();
                            ndxEnd = resultXml.indexOf("</datetime>");
                            if((ndxStart >= "<datetime>".length()) && (ndxEnd != -1))
                            {
                                gc.setCardBalanceDate(resultXml.substring(ndxStart, ndxEnd));
                            }
                        }
                        else
                        {
                            // The card fields set above are dropped here, so an error GiftCard
                            // carries only the response text.
                            gc = new GiftCard();
                            ndxStart = resultXml.indexOf("<Response>") + "<Response>".length();
                            ndxEnd = resultXml.indexOf("</Response>");
                            if((ndxStart >= "<Response>".length()) && (ndxEnd != -1))
                            {
                                gc.setResponse(resultXml.substring(ndxStart, ndxEnd));
                            }
                            else
                                gc.setResponse("Error: E-AGC-101");
                        }
                    }
                    else
                    {
                        // An empty or null body gets its own error response string.
                        gc = new GiftCard();
                        gc.setResponse("Error: E-AGC-102");
                    }
                }
                catch(Exception e)
                {
                    // Any exception while reading or slicing the body is logged and turned into an
                    // error GiftCard instead of a failure callback.
                    gc = new GiftCard();
                    gc.setResponse("Error: E-AGC-103");
                    Log.e(TAG, "", e);
                }
            }
            else
            {
                gc = new GiftCard();
                gc.setResponse("Error: E-AGC-104");
            }
            // Reached on every path through the method, so the caller must check the response
            // field to tell a balance from an error.
            mTarget.success(gc, rawResponse);
        }

        @Override
        public void failure(RetrofitError error)
        {
            // Network and HTTP errors are passed through unchanged.
            mTarget.failure(error);
        }

    }

}
