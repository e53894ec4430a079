/*
 * Logs a user in against the older API and turns its XML reply into an AuthToken. getAuthToken
 * checks its arguments, builds a Retrofit adapter on a new OkHttp client, and POSTs the three
 * credentials as form fields. The caller's callback is wrapped in a proxy, which reads the raw
 * body and extracts the text of the authtoken element, or of the Response element as a fallback.
 * Any reply that reaches the proxy's success path is reported as success. Problems found while
 * parsing appear as an error-code string in the token's response, and only transport errors reach
 * failure.
 */
package com.norvino.network;

import android.content.Context;
import android.util.Log;

import com.norvino.app.simonmalls.R;
import com.norvino.network.json.AuthToken;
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

/**
 * The Auth API implementation
 */
public class ApiAuth {
  private static final String TAG = null;
  /**
   * Rebuilt on every getAuthToken call, together with its client.
   */
  private RestAuth mRestAuth = null;
  private Context mContext = null;
  public ApiAuth(Context context) {
    mContext = context;
  }

  public void getAuthToken(String username, String userSecret, String userAnswer, final Callback<AuthToken> callback) {

    // All four arguments go through ParamUtil checks before any network object is created.
    ParamUtil.validateString("username", username);
    ParamUtil.validateString("usersecret", userSecret);
    ParamUtil.validateString("useranswer", userAnswer);
    ParamUtil.validateObject("cb", callback);

    OkHttpClient okhttpClient = new OkHttpClient();


    NetUtil.setTimeout(okhttpClient);

    String endPoint = mContext.getString(R.string.SimonOLDApiUrl);
    mRestAuth = new RestAdapter.Builder()
        .setRequestInterceptor(new RequestInterceptor() {
          @Override
          public void intercept(RequestFacade requestFacade) {
          }
        })
        .setEndpoint(endPoint)
        .setLogLevel(RestAdapter.LogLevel.NONE)
        .setRequestInterceptor(requestInterceptor).setClient(new OkClient(okhttpClient))
        .build()
        .create(RestAuth.class);

    // The caller's callback is never given to Retrofit directly. The proxy receives the raw
    // Response and converts it.
    mRestAuth.getToken(username, userSecret, userAnswer, new ApiAuthCallBackProxy(callback));
  }

  private class ApiAuthCallBackProxy implements Callback<Response> {
    String aToken;
    Callback<AuthToken> mTarget;
    private ApiAuthCallBackProxy(Callback<AuthToken> target) {
      ParamUtil.validateObject("target", target);
      mTarget = target;
    }

    @Override
    public void success(Response result, Response rawResponse) {
      AuthToken returnToken;

      // Each branch below assigns returnToken exactly once before the single success call at the
      // end.
      if (ParamUtil.checkObject(result)) {
        try {
          returnToken = new AuthToken();
          String rawToken = NetUtil.convertStreamToString(result.getBody().in());
          if (ParamUtil.checkString(rawToken)) {
            // parse XML
            int begin = rawToken.indexOf("<authtoken>") + "<authtoken>".length();
            int end = rawToken.indexOf("</authtoken>");

            // A begin below the tag length means the opening tag was not found, as with 10 in the
            // example above.
            if ((begin >= "<authtoken>".length()) && (end != -1)) {
              returnToken.setAuthtoken(rawToken.substring(begin, end));
            } else {
              // if authtoken tag fails, Try Response tag
              returnToken = new AuthToken();
              begin = rawToken.indexOf("<Response>") + "<Response>".length();
              end = rawToken.indexOf("</Response>");
              if ((begin >= "<Response>".length()) && (end != -1)) {
                returnToken.setResponse(rawToken.substring(begin, end));
              } else {
                // Codes: 101 means neither element was found, 102 means the body string failed
                // checkString, 103 means reading or parsing threw, and 104 means the result itself
                // failed checkObject.
                returnToken.setResponse("Error: E-AGC-101");
              }
            }

          } else {
            returnToken = new AuthToken();
            returnToken.setResponse("Error: E-AGC-102");
          }

        } catch (Exception e) {
          returnToken = new AuthToken();
          returnToken.setResponse("Error: E-AGC-103");
          Log.e(TAG, "", e);
        }
      } else {
        returnToken = new AuthToken();
        returnToken.setResponse("Error: E-AGC-104");
      }
      // The caller always receives an AuthToken on this path, even when parsing failed.
      mTarget.success(returnToken, rawResponse);
    }

    @Override
    public void failure(RetrofitError error) {
      // Network and HTTP errors are passed on unchanged.
      mTarget.failure(error);
    }
  }

  /**
   * A field initializer, so it is set in the constructor and exists before getAuthToken can use
   * it. The XML Accept header matches the tag parsing in the proxy.
   */
  RequestInterceptor requestInterceptor = new RequestInterceptor() {
    @Override
    public void intercept(RequestFacade request) {
      request.addHeader("Accept", "Application/XML");
    }
  };

  /**
   * Takes a raw Response instead of a converted type, so the proxy can read the XML body itself.
   * The form field names, including "userSecret" and "UserAnswer", go out exactly as written.
   */
  public interface RestAuth {
    @FormUrlEncoded
    @POST("/AuthApi/login")
    void getToken(@Field("username") String username, @Field("userSecret") String usersecret, @Field("UserAnswer") String useranswer, Callback<Response> cb);
  }

}
