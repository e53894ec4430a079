/*
 * Lets the user enter a gift card's number, expiry and security code and look up its balance. On
 * creation loadView() requests an auth token with the class's constant credentials, and
 * authTokenCallback stores it in mToken. onCheckBalance checks the length of each field and, when
 * all three pass, sends them with mToken to ApiGiftCard; the result either shows the server's
 * response text as an error or opens the balance screen. The ViewHolder turns invalid fields red
 * and tracks them, and a text watcher restores the normal colors once a field has text.
 */
package com.norvino.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.norvino.app.simonmalls.R;
import com.norvino.network.ApiAuth;
import com.norvino.network.ApiGiftCard;
import com.norvino.network.CachedImageDownloader;
import com.norvino.network.ErrorProcessor;
import com.norvino.network.json.AuthToken;
import com.norvino.network.json.GiftCard;
import com.norvino.network.json.Mall;
import com.norvino.ui.util.FlurryUtil;
import com.norvino.ui.util.UserFeedback;
import com.norvino.ui.viewholder.ProgressBarViewHolder;
import com.norvino.util.ParamUtil;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GiftCardActivity extends BaseActivity {
    private static final String TAG = "GiftCardActivity";

    /**
     * Null until authTokenCallback delivers a token; getBalance() sends whatever it holds at that
     * moment.
     */
    private String mToken = null;
    private ViewHolder mVH = null;

    /**
     * Sent with every token request, both from loadView() and from getAuthToken().
     */
    private static final String username = "USERNAME_PLACEHOLDER";
    private static final String userSecret = "USER_SECRET_PLACEHOLDER";
    private static final String userAnswer = "USER_ANSWER_PLACEHOLDER";

    public static void show(Context context)   {
        BaseActivity.show(context, GiftCardActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_card);

        mVH = new ViewHolder(savedInstanceState);
        loadView();
    }

    @Override
    public void onResume()   {
        super.onResume();
        // Clears the entered card data every time the screen returns to the foreground, including
        // on return from the balance screen.
        mVH.reset();
    }

    private void loadView() {
        super.init(R.string.drawer_check_gift_card);
        Mall mall = getMall(false);

        if (ParamUtil.checkObject(mall)) {
            CachedImageDownloader.load(this, mVH.titleView)
                    .defaultImage(R.drawable.simon_title_bar)
                    .execute(mall.getLargeLogoPng());
        } else {
            // Without a mall, the title falls back to the fixed title bar drawable.
            mVH.titleView.setBackgroundResource(R.drawable.simon_title_bar);
        }

        // The progress bar stays up until authTokenCallback's success path hides it.
        mVH.showProgressBar();
        new ApiAuth(this).getAuthToken(
                username,
                userSecret,
                userAnswer,
                authTokenCallback);
    }

    private class ViewHolder extends ProgressBarViewHolder {
        private ImageView titleView;
        private EditText cardNumberEditText;
        private EditText expireEditText;
        private EditText securityCodeEditText;
        /**
         * The fields currently marked invalid; displayError() adds a field only if it is absent,
         * so there are no duplicates.
         */
        private ArrayList<EditText> mErrorList = new ArrayList<EditText>();

        private ViewHolder(Bundle savedInstanceState) {
            process(savedInstanceState);
        }

        private void process(Bundle savedInstanceState) {
            super.process(GiftCardActivity.this);

            // Calls to findViewById will have to be custom for each screen...
            titleView = (ImageView)findViewById(R.id.iv_mall_title);
            cardNumberEditText = (EditText)findViewById(R.id.card_number_edit_text);
            expireEditText = (EditText)findViewById(R.id.expire_edit_text);
            securityCodeEditText = (EditText)findViewById(R.id.security_code_edit_text);

            // Each field gets its own watcher, so afterTextChanged knows which field to recolor.
            addTextListener(cardNumberEditText);
            addTextListener(expireEditText);
            addTextListener(securityCodeEditText);
        }

        private void reset() {
            cardNumberEditText.setText("");
            expireEditText.setText("");
            securityCodeEditText.setText("");
        }

        private void addTextListener(EditText editText)    {
            editText.addTextChangedListener(new GenericTextWatcher(editText));
        }

        private void setErrorTextColor(EditText editText)   {
            editText.setHintTextColor(GiftCardActivity.this.getResources().getColor(R.color.red));
            editText.setTextColor(GiftCardActivity.this.getResources().getColor(R.color.red));
        }

        private void setOkayTextColor(EditText editText)   {
            editText.setHintTextColor(GiftCardActivity.this.getResources().getColor(R.color.hint_gray));
            editText.setTextColor(GiftCardActivity.this.getResources().getColor(R.color.Black));
        }

        private void displayError(EditText editText)    {
            if (!mErrorList.contains(editText)) {
                mErrorList.add(editText);
            }
        }

        private void hideError(EditText editText)   {
            if (mErrorList.contains(editText)) {
                mErrorList.remove(editText);
            }
        }
    }

    private retrofit.Callback<AuthToken> authTokenCallback =
            new retrofit.Callback<AuthToken>() {
        @Override
        public void success (AuthToken token, Response response) {
            mVH.hideProgressBar();
            updateAuthToken(token);
        }

        @Override
        public void failure(RetrofitError error) {
            ErrorProcessor.process(GiftCardActivity.this, error, "AuthToken", true);
        }
    };

    private retrofit.Callback<GiftCard> giftCardBalanceCallback =
            new retrofit.Callback<GiftCard>() {

        @Override
        public void success (GiftCard giftCard, Response response) {
            mVH.hideProgressBar();
            updateCardBalance(giftCard);
        }

        @Override
        public void failure(RetrofitError error) {
            mVH.hideProgressBar();

            ErrorProcessor.process(GiftCardActivity.this, error, "Giftcard", true);
        }
    };

    /**
     * The token request is asynchronous, so this returns the mToken held before the call; a new
     * token arrives later through authTokenCallback.
     */
    private String getAuthToken() {
        new ApiAuth(this).getAuthToken(
                username,
                userSecret,
                userAnswer,
                authTokenCallback);

        return mToken;
    }

    private void getBalance(String cardNumber, String expire, String securityCode) {
        // The fifth argument is always an empty string.
        new ApiGiftCard(this).getBalance(
                mToken,
                cardNumber,
                expire,
                securityCode,
                "",
                giftCardBalanceCallback);
    }

    private void updateAuthToken(AuthToken token)   {
        mVH.hideProgressBar();
        if (ParamUtil.checkObject(token)) {
            mToken = token.getAuthToken();
        }
    }

    /**
     * A card whose response text passes checkString is treated as an error and that text is shown.
     * An empty response opens the balance screen with the card, and a null card shows a fixed
     * error code.
     */
    private void updateCardBalance(GiftCard card)   {
        if (ParamUtil.checkObject(card))  {
            if (ParamUtil.checkString(card.getResponse())) {
                //Display error message
                if (ParamUtil.checkString(card.getResponse())) {
                    UserFeedback.displayError(this, card.getResponse());
                } else  {
                    UserFeedback.displayError(this, "Error: Incorrect card data");
                }
            } else {
                // No error response, show the balance
                GiftCardBalanceActivity.show(GiftCardActivity.this, card);
            }
        } else {
            // No card returned
            UserFeedback.displayError(this, "Error: E-GCA-102");
        }
    }

    /**
     * Hides the keyboard through the focused view's window token, then checks every field. Allowed
     * lengths are 15 to 16 characters for the number, exactly 4 for the expiry and 3 to 4 for the
     * code; e.g. a 5-character number is rejected. The request is sent only when all three pass.
     */
    public void onCheckBalance(View v)  {
        // Hide Keyboard BEGIN
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                0);
        // Hide Keyboard END

        String cardNumber = getAndValidateTextView(mVH.cardNumberEditText, 15, 16);
        // Every field is checked even after an earlier one fails, so all invalid fields turn red
        // at once.
        String expire = getAndValidateTextView(mVH.expireEditText, 4, 4);
        String securityCode = getAndValidateTextView(mVH.securityCodeEditText, 3, 4);
        if  (ParamUtil.checkString(cardNumber) &&
                ParamUtil.checkString(expire) &&
                ParamUtil.checkString(securityCode)) {

            getBalance(cardNumber, expire, securityCode);
        }
    }

    public void onRefreshCaptcha(View v)    {

    }


    public void onGiftCardHelp(View v)  {
        BaseActivity.show(this, GiftCardHelpActivity.class);
    }

    /**
     * Only afterTextChanged acts: once the field has text, its colors return to normal and it
     * leaves the error list. Emptying a field does not mark it again.
     */
    private class GenericTextWatcher implements TextWatcher {
        private EditText editText;

        private GenericTextWatcher(EditText editText)   {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (ParamUtil.checkString(s.toString()))   {
                mVH.setOkayTextColor(editText);
                mVH.hideError(editText);
            }
        }
    }

    /**
     * The length bounds are inclusive. On failure the field turns red and is recorded as an error,
     * and an empty string is returned, which onCheckBalance rejects with checkString.
     */
    private String getAndValidateTextView(EditText editText, int minLength, int maxLength) {
        String rc = "";
        String str = editText.getText().toString();
        if (ParamUtil.checkString(str) && (str.length() >= minLength) && (str.length() <= maxLength)) {
            mVH.setOkayTextColor(editText);
            rc = str;
        } else {
            mVH.setErrorTextColor(editText);
            mVH.displayError(editText);
        }
        return rc;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Submits this event each time the screen becomes visible.
        FlurryUtil.submitFlurryEvent("GIFT_CARD");
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
