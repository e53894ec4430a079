/*
 * Drives a subscription sign-up form: the user enters an email, first and last name and an
 * optional mobile number, picks a preferred mall from a spinner filled by a network request, ticks
 * a terms box and submits. A device-type string resource decides which views are bound and how the
 * legal text is turned into clickable links. onCreate builds the FieldValidator and spinner
 * adapter before the ViewHolder, because the holder registers fields with both. loadView runs on
 * each resume: it resets the terms box, decorates the text and refetches the malls. The callbacks
 * hide the progress bar and then either fill the spinner and reselect the current mall, or open
 * the success screen after registration.
 */
package com.norvino.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.norvino.app.simonmalls.R;
import com.norvino.network.ApiMall;
import com.norvino.network.ApiSubscriber;
import com.norvino.network.CachedImageDownloader;
import com.norvino.network.ErrorProcessor;
import com.norvino.network.json.Mall;
import com.norvino.network.json.Subscriber;
import com.norvino.ui.adapter.MallSpinnerAdapter;
import com.norvino.ui.util.FieldValidator;
import com.norvino.ui.util.FlurryUtil;
import com.norvino.ui.util.MallUtil;
import com.norvino.ui.viewholder.ProgressBarViewHolder;
import com.norvino.util.ParamUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SubscribeActivity extends BaseActivity {
    private final static String TAG = SubscribeActivity.class.getSimpleName();

    /**
     * Created in onCreate; every later method and both callbacks dereference it, so they all rely
     * on onCreate having run first.
     */
    private ViewHolder mVH = null;
    /**
     * Only onAcceptTerms sets this to true, and every loadView resets it to false, so returning to
     * the screen clears an earlier acceptance; onRegister submits only while it is true.
     */
    private boolean hasAcceptedTermsOfUse = false;
    private FieldValidator mFieldValidator;
    private MallSpinnerAdapter mSpinnerAdapter;
    private Boolean mSubmitted = false;

    /**
     * Bound only on tablet layouts, as TextView references to the same ids that the ViewHolder
     * binds as EditText; here they are used only to attach the text watchers.
     */
    private TextView mNameEdit, mLastNameEdit, mEmailEdit, mMobileEdit;

    /**
     * Fills the mall spinner from the all-malls request.
     */
    private Callback<Mall[]> allMallsCallback = new Callback<Mall[]>() {
        @Override
        public void success(Mall[] malls, Response response) {
            mVH.hideProgressBar();
            List<Mall> filteredMalls = new ArrayList<>();
            // Drops malls whose property type is "OutletCenter", compared ignoring case, so those
            // malls never appear in the spinner.
            for (Mall mall : malls) {
                if(!mall.getPropertyType().equalsIgnoreCase("OutletCenter"))
                    filteredMalls.add(mall);
            }
            // The placeholder goes in at position 0 after filtering, so positions are offset by
            // one: for example, the second kept mall sits at spinner position 2.
            filteredMalls.add(0, MallUtil.getPickOneMall(SubscribeActivity.this));
            mSpinnerAdapter.setMalls(filteredMalls);
            // Runs after setMalls so that the index lookup searches the new list, placeholder
            // included.
            setCurrentMall();
        }

        @Override
        public void failure(RetrofitError error) {
            // The progress bar is hidden on both outcomes, matching the showProgressBar call in
            // updateAllMalls.
            mVH.hideProgressBar();
            ErrorProcessor.process(SubscribeActivity.this, error, "Mall Insider", true);
        }
    };

    /**
     * Result of addSubscriber; the returned Subscriber is not read, and only success or failure
     * decides the next step.
     */
    private Callback<Subscriber> registerCallback = new Callback<Subscriber>() {
        @Override
        public void success(Subscriber s, Response response) {
            mVH.hideProgressBar();
            showSubscribeSuccess(SubscribeActivity.this);
        }

        @Override
        public void failure(RetrofitError error) {
            mVH.hideProgressBar();
            ErrorProcessor.process(SubscribeActivity.this, error, "Register", true);
        }
    };

    /**
     * Static entry point that passes this activity's class to the base class's show.
     */
    public static void show(Context context) {
        show(context, SubscribeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate and before the layout is inflated; a
        // false portrait_only forces landscape rather than leaving the orientation free.
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe);
        // The tablet test compares the device_type string resource with "TABLET", ignoring case.
        // The same test in loadView and ViewHolder.process must agree, since the tablet-only views
        // are bound only on that path.
        if (getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) {

            mNameEdit = (TextView) findViewById(R.id.first_name_edit_text);
            mNameEdit.addTextChangedListener(new NameWatcher());

            mLastNameEdit = (TextView) findViewById(R.id.last_name_edit_text);
            mLastNameEdit.addTextChangedListener(new LastNameWatcher());

            mEmailEdit = (TextView) findViewById(R.id.email_address_edit_text);
            mEmailEdit.addTextChangedListener(new EmailWatcher());

            mMobileEdit = (TextView) findViewById(R.id.mobile_phone_edit_text);
            mMobileEdit.addTextChangedListener(new PhoneWatcher());

            // Order matters: the ViewHolder's process registers fields with mFieldValidator and
            // sets mSpinnerAdapter on the spinner, so both must exist before the holder is built.
            mFieldValidator = new FieldValidator(validatorListener);
            mSpinnerAdapter = new MallSpinnerAdapter(this);
            mVH = new ViewHolder(savedInstanceState);
            loadView();
        } else {
            // The non-tablet path builds the same validator, adapter and holder but adds no text
            // watchers; its first loadView call comes from onResume.
            mFieldValidator = new FieldValidator(validatorListener);
            mSpinnerAdapter = new MallSpinnerAdapter(this);
            mVH = new ViewHolder(savedInstanceState);
       }
    }
    /**
     * Masks the size bits out of screenLayout and compares them with the XLARGE constant; for
     * example, a large layout's size value is below XLARGE, so the method returns false.
     */
    public static boolean isXLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isXLargeScreen(getApplicationContext())) {
        }
    }
    /**
     * Each watcher restores the neutral colors (light gray hint, black text) on any text change,
     * so the red that the validator's onBad sets clears as soon as the user edits that field.
     */
    public class LastNameWatcher  implements TextWatcher {
        @Override
         public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
             mLastNameEdit.setHintTextColor(getResources().getColor(R.color.LightGray));
             mLastNameEdit.setTextColor(getResources().getColor(R.color.Black));
        }
         @Override
         public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {

        }

          @Override
          public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Same color reset, for the first-name field.
     */
    public class NameWatcher  implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            mNameEdit.setHintTextColor(getResources().getColor(R.color.LightGray));
            mNameEdit.setTextColor(getResources().getColor(R.color.Black));
        }

         @Override
         public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {

        }

          @Override
          public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Same color reset, for the email field.
     */
    public class EmailWatcher  implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            mEmailEdit.setHintTextColor(getResources().getColor(R.color.LightGray));
            mEmailEdit.setTextColor(getResources().getColor(R.color.Black));
        }

         @Override
         public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {

        }

          @Override
          public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Same color reset, for the mobile field.
     */
    public class PhoneWatcher implements TextWatcher {

        @Override
         public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
             mMobileEdit.setHintTextColor(getResources().getColor(R.color.LightGray));
             mMobileEdit.setTextColor(getResources().getColor(R.color.Black));
        }

         @Override
         public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {

        }



        @Override
         public void afterTextChanged(Editable s) {

        }

    };
    /**
     * Every resume reloads the view: the title image, the terms reset, the link text and a fresh
     * mall request.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        loadView();
    }

    private void loadView() {
        // Passes the drawer title string to the base activity's init before the title view is
        // filled.
        init(R.string.drawer_mall_insider);

        // When ParamUtil.checkObject rejects the mall from the base activity, the title falls back
        // to the default title-bar drawable, set as the background.
        Mall mall = getMall(false);
        if (ParamUtil.checkObject(mall)) {
            CachedImageDownloader.load(this, mVH.titleView).defaultImage(R.drawable.simon_title_bar).execute(mall.getLargeLogoPng());
        } else {
            mVH.titleView.setBackgroundResource(R.drawable.simon_title_bar);
        }

        // Acceptance resets on every load, and the check image's selected state is kept in step
        // with the flag.
        hasAcceptedTermsOfUse = false;
        mVH.acceptTermsCheck.setSelected(hasAcceptedTermsOfUse);
        if (getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) {

            // LinkBuilder styles matching text in the target view gray, without underline, and
            // clickable; each Link's text has to appear in that view's text for the link to apply.
            Link contactLink = new Link("Contact Us")
            .setTextColor(Color.parseColor("#999999"))
            .setUnderlined(false)
            .setOnClickListener(new Link.OnClickListener() {
                @Override
                public void onClick(String clickedText) {
                    ContactActivity.showReturnToSubscribe(SubscribeActivity.this);
                }
            });
            Link unsubscribeLink = new Link("withdraw your consent")
                    .setTextColor(Color.parseColor("#999999"))
                    .setUnderlined(false)
                    .setOnClickListener(new Link.OnClickListener() {
                        @Override
                        public void onClick(String clickedText) {
                            SimonWebView.showReturnToSubscribe(SubscribeActivity.this, "https://www.shopping-centers.example/mall-insider/unsubscribe?noframe=true");
                        }
                    });

            Link privacyLink = new Link("Privacy Policy")
                    .setTextColor(Color.parseColor("#999999"))
                    .setUnderlined(false)
                    .setOnClickListener(new Link.OnClickListener() {
                        @Override
                        public void onClick(String clickedText) {
                            SimonWebView.showReturnToSubscribe(SubscribeActivity.this, "https://www.shopping-centers.example/legal/privacy?noframe=true");
                        }
                    });

            Link touLink = new Link("Terms of Use")
                    .setTextColor(Color.parseColor("#999999"))
                    .setUnderlined(false)
                    .setOnClickListener(new Link.OnClickListener() {
                        @Override
                        public void onClick(String clickedText) {
                            TermsofUseActivityWithMall.showReturnToSubscribe(SubscribeActivity.this);
                        }
                    });
            // These four links go onto the accept-terms text; the privacy and terms-of-use Link
            // objects are reused below for the program-rules text.
            List<Link> links = new ArrayList<>();
            links.add(contactLink);
            links.add(unsubscribeLink);
            links.add(privacyLink);
            links.add(touLink);

            LinkBuilder.on(mVH.acceptTermsTextView)
            .addLinks(links)
            .build();

            // Reuses the same Link objects, so taps in both texts open the same targets.
            List<Link> programRulesLinks = new ArrayList<>();
            programRulesLinks.add(privacyLink);
            programRulesLinks.add(touLink);
            LinkBuilder.on(mVH.programRulesTextview)
                    .addLinks(programRulesLinks)
                    .build();

            List mobileTermsLinks = new ArrayList<>();
            Link mobilePrivacyLink = new Link("Privacy Policy")
                .setTextColor(Color.parseColor("#999999"))
                .setUnderlined(false)
                .setOnClickListener(new Link.OnClickListener() {
                @Override
                public void onClick(String clickedText) {
                    SimonWebView.showReturnToSubscribe(SubscribeActivity.this, "https://www.shopping-centers.example/legal/privacy?noframe=true");
                }
            });
            mobileTermsLinks.add(mobilePrivacyLink);

            Link mobileTermsLink = new Link("Mobile Terms of Use")
            .setTextColor(Color.parseColor("#999999"))
            .setUnderlined(false)
            .setOnClickListener(new Link.OnClickListener() {
                @Override
                public void onClick(String clickedText) {
                    SimonWebView.showReturnToSubscribe(SubscribeActivity.this, "https://www.shopping-centers.example/legal/mobile-text-help?noframe=true");
                }
            });
            mobileTermsLinks.add(mobileTermsLink);

            Link mobileTouLink = new Link("Mobile TOU")
            .setTextColor(Color.parseColor("#999999"))
            .setUnderlined(false)
            .setOnClickListener(new Link.OnClickListener() {
                @Override
                public void onClick(String clickedText) {
                    SimonWebView.showReturnToSubscribe(SubscribeActivity.this, "https://www.shopping-centers.example/legal/mobile-text-help?noframe=true");
                }
            });
            mobileTermsLinks.add(mobileTouLink);

            Link contactUsLink = new Link("contact us here")
            .setTextColor(Color.parseColor("#999999"))
            .setUnderlined(false)
            .setOnClickListener(new Link.OnClickListener() {
                @Override
                public void onClick(String clickedText) {
                    Intent intent = new Intent(getApplicationContext(), ContactActivity.class);
                    startActivity(intent);
                }
            });
            mobileTermsLinks.add(contactUsLink);

            // The hero string resource holds HTML, which Html.fromHtml renders into styled spans.
            mVH.subscribeHero5.setText(Html.fromHtml(getString(R.string.subscribe_hero_5)));

            SpannableStringBuilder strBuilder = new SpannableStringBuilder(
            Html.fromHtml(getResources().getString(R.string.subscribe_privacy_text)));

            // Turn the underlined text near the end into a colored link to the contact screen
            UnderlineSpan[] spans = strBuilder.getSpans(strBuilder.length() - 4, strBuilder.length() - 1, UnderlineSpan.class);

            // Each underline found gets a link-colored foreground span and a ClickableSpan over
            // the same range that opens the contact screen; the clickable span copies the
            // underline's flags. For example, with a 60-character text the search window is 56 to
            // 59, so only an underline that reaches into the last few characters qualifies.
            for (UnderlineSpan span : spans) {
                int start = strBuilder.getSpanStart(span);
                int end = strBuilder.getSpanEnd(span);
                int flags = strBuilder.getSpanFlags(span);

                strBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.simon_link)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                strBuilder.setSpan(new ClickableSpan() {
                               public void onClick(View view) {
                                   ContactActivity.show(SubscribeActivity.this);
                               }
                           },
                        start, end, flags);
            }

            mVH.privacyTextView.setText(strBuilder);
            // LinkMovementMethod routes taps to the ClickableSpan; without it the text is colored
            // but does not respond to taps.
            mVH.privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Starts black, undoing the red that onRegister sets when the terms are not accepted.
            mVH.acceptTermsTextView.setTextColor(getResources().getColor(R.color.Black));
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(
                    Html.fromHtml(getResources().getString(R.string.subscribe_accept_terms_text)));
            // Phone layouts search the last 12 characters of the accept-terms text for underlines,
            // for example 88 to 100 in a 100-character string, and link them to the contact screen
            // in the same way as the privacy text below.
            UnderlineSpan[] spans = strBuilder.getSpans(strBuilder.length() - 12, strBuilder.length(), UnderlineSpan.class);

            for (UnderlineSpan span : spans) {
                int start = strBuilder.getSpanStart(span);
                int end = strBuilder.getSpanEnd(span);
                int flags = strBuilder.getSpanFlags(span);

                strBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.simon_link)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                strBuilder.setSpan(new ClickableSpan() {
                    public void onClick(View view) {
                        ContactActivity.show(SubscribeActivity.this);
                    }
                }, start, end, flags);
            }

            mVH.acceptTermsTextView.setText(strBuilder);
            mVH.acceptTermsTextView.setMovementMethod(LinkMovementMethod.getInstance());

            SpannableStringBuilder strBuilder1 = new SpannableStringBuilder(
                    Html.fromHtml(getResources().getString(R.string.subscribe_privacy_text)));

            // Uses the same four-character window near the end as the tablet privacy text.
            UnderlineSpan[] spans1 = strBuilder1.getSpans(strBuilder1.length() - 4, strBuilder1.length() - 1, UnderlineSpan.class);

            for (UnderlineSpan span : spans1) {
                int start = strBuilder1.getSpanStart(span);
                int end = strBuilder1.getSpanEnd(span);
                int flags = strBuilder1.getSpanFlags(span);

                strBuilder1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.simon_link)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                strBuilder1.setSpan(new ClickableSpan() {
                               public void onClick(View view) {
                                   ContactActivity.show(SubscribeActivity.this);
                               }
                           },
                        start, end, flags);
            }

            mVH.privacyTextView.setText(strBuilder1);
            mVH.privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Refetches the mall list at the end of every load; the spinner keeps its previous
        // contents until the callback replaces them.
        updateAllMalls();
    }

    /**
     * Selects the base activity's mall in the spinner only when the mall is present, has an id,
     * and MallUtil finds an index for that id; if any check fails, the selection is left as it
     * was. The inner if belongs to the outer one, despite the missing braces.
     */
    private void setCurrentMall() {
        Mall mall = getMall(false);

        if (ParamUtil.checkObject(mall))
            if (ParamUtil.checkObject(mall.getMallId())) {
                // The search runs over the adapter's list, with the placeholder at 0, so the index
                // matches spinner positions.
                Integer mallIndex = MallUtil.getIndexOfMallId(mSpinnerAdapter.getMalls(), mall.getMallId());

                if (ParamUtil.checkObject(mallIndex))
                    mVH.preferredMallSpinner.setSelection(mallIndex);
            }
    }

    private void updateAllMalls() {
        ApiMall api = new ApiMall(this);
        // Shown before the request starts; both branches of allMallsCallback hide it.
        mVH.showProgressBar();
        api.getAllMalls(true, allMallsCallback);
    }

    public void onRegister(View v) {
        // validate() runs first on every tap, so the fields and the spinner are colored good or
        // bad even when the terms are unaccepted; the request starts only when both conditions
        // hold.
        if (mFieldValidator.validate() && hasAcceptedTermsOfUse) {
            mSubmitted = true;
            String emailAddress = mVH.emailEditText.getText().toString();
            String firstName = mVH.firstNameEditText.getText().toString();
            String lastName = mVH.lastNameEditText.getText().toString();
            // The phone number is normalized, and a result that ParamUtil.checkString rejects is
            // sent as null, which matches the field's optional registration.
            String mobilePhone = FieldValidator.normalizePhone(mVH.mobilePhoneEditText.getText().toString());
            if (!ParamUtil.checkString(mobilePhone)) mobilePhone = null;

            // The adapter supplies the selected item id, which is narrowed to int and sent as the
            // mall id; by this point the spinner validator has already ruled out -1 and
            // INVALID_ROW_ID.
            int mallId = (int) mVH.preferredMallSpinner.getSelectedItemId();

            mVH.showProgressBar();

            ApiSubscriber api = new ApiSubscriber(this);

                api.addSubscriber(mallId, firstName, lastName, emailAddress, mobilePhone, "Android", registerCallback);
         }
        // Checked separately from validation, so the terms text turns red on any tap made without
        // acceptance, even when the fields are also invalid.
        if (!hasAcceptedTermsOfUse) {
            mVH.acceptTermsTextView.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Opens the web view activity with the privacy URL string resource under the "url" extra.
     */
    public void onPrivacy(View v) {
        Intent intent = new Intent(this, SimonWebView.class);

        intent.putExtra("url", getResources().getString(R.string.subscribe_privacy_url));

        startActivity(intent);
    }

    /**
     * Toggles acceptance; both branches set the text back to black, which clears the red set by
     * onRegister.
     */
    public void onAcceptTerms(View v) {
        if (hasAcceptedTermsOfUse) {
            mVH.acceptTermsTextView.setTextColor(getResources().getColor(R.color.Black));
            mVH.acceptTermsCheck.setSelected(false);
            hasAcceptedTermsOfUse = false;
        } else {
            mVH.acceptTermsTextView.setTextColor(getResources().getColor(R.color.Black));
            mVH.acceptTermsCheck.setSelected(true);
            hasAcceptedTermsOfUse = true;
        }
    }

    public void onHelp(View v) {
        HelpActivity.show(this);
    }

    private void showSubscribeSuccess(Context context) {
        show(context, SubscribeSuccessActivity.class);
    }

    /**
     * Returns false to the base class; this screen copes with a missing mall itself, using the
     * default title image and leaving the spinner selection untouched.
     */
    @Override
    public boolean requiresMall() {
        return false;
    }

    /**
     * Looks up the form views once per onCreate and registers the validated fields; it inherits
     * the progress-bar methods that the callbacks call.
     */
    private class ViewHolder extends ProgressBarViewHolder {
        private EditText emailEditText, firstNameEditText, lastNameEditText, mobilePhoneEditText;
        private Spinner preferredMallSpinner;
        private Button submitButton;
        private ImageView acceptTermsCheck, titleView;
        private TextView privacyTextView, fullMobileTerms, acceptTermsTextView, subscribeHero5, programRulesTextview;
        private ScrollView scrollView;

        private ViewHolder(Bundle savedInstanceState) {
            process(savedInstanceState);
        }

        private void process(Bundle savedInstanceState) {
            // The base holder receives the activity before this layout's views are looked up.
            super.process(SubscribeActivity.this);
            // The tablet branch binds four views that the phone branch leaves null (submit button,
            // hero text, program-rules text, scroll view); loadView touches the hero and
            // program-rules views only under the same tablet test.
            if (getResources().getString(R.string.device_type).equalsIgnoreCase("TABLET")) {
                titleView = (ImageView) findViewById(R.id.iv_mall_title);
                emailEditText = (EditText) findViewById(R.id.email_address_edit_text);
                firstNameEditText = (EditText) findViewById(R.id.first_name_edit_text);
                lastNameEditText = (EditText) findViewById(R.id.last_name_edit_text);
                mobilePhoneEditText = (EditText) findViewById(R.id.mobile_phone_edit_text);
                preferredMallSpinner = (Spinner) findViewById(R.id.preferred_mall_spinner);
                submitButton = (Button) findViewById(R.id.submit_registration_button);
                privacyTextView = (TextView) findViewById(R.id.privacy_textview);
                acceptTermsCheck = (ImageView) findViewById(R.id.accept_terms_check);
                acceptTermsTextView = (TextView) findViewById(R.id.accept_terms_textview);
                subscribeHero5 = (TextView) findViewById(R.id.subscribe_hero_5);
                programRulesTextview = (TextView) findViewById(R.id.program_rules_textview);
                scrollView = (ScrollView) findViewById(R.id.scrollView);

                // Email is registered as EMAIL, both names as TEXT and the phone as optional; the
                // spinner is registered only after its adapter is set.
                mFieldValidator.addEditField(emailEditText, FieldValidator.FieldType.EMAIL);
                mFieldValidator.addEditField(firstNameEditText, FieldValidator.FieldType.TEXT);
                mFieldValidator.addEditField(lastNameEditText, FieldValidator.FieldType.TEXT);
                mFieldValidator.addEditField(mobilePhoneEditText, FieldValidator.FieldType.PHONE_OPTIONAL);

                preferredMallSpinner.setAdapter(mSpinnerAdapter);
                mFieldValidator.addSpinner(preferredMallSpinner, spinnerValidatorListener);
                } else {
                    titleView = (ImageView) findViewById(R.id.iv_mall_title);
                    emailEditText = (EditText) findViewById(R.id.email_address_edit_text);
                    firstNameEditText = (EditText) findViewById(R.id.first_name_edit_text);
                    lastNameEditText = (EditText) findViewById(R.id.last_name_edit_text);
                    mobilePhoneEditText = (EditText) findViewById(R.id.mobile_phone_edit_text);
                    preferredMallSpinner = (Spinner) findViewById(R.id.preferred_mall_spinner);
                    privacyTextView = (TextView) findViewById(R.id.privacy_textview);
                    acceptTermsCheck = (ImageView) findViewById(R.id.accept_terms_check);
                    acceptTermsTextView = (TextView) findViewById(R.id.accept_terms_textview);

                    mFieldValidator.addEditField(emailEditText, FieldValidator.FieldType.EMAIL);
                    mFieldValidator.addEditField(firstNameEditText, FieldValidator.FieldType.TEXT);
                    mFieldValidator.addEditField(lastNameEditText, FieldValidator.FieldType.TEXT);
                    mFieldValidator.addEditField(mobilePhoneEditText, FieldValidator.FieldType.PHONE_OPTIONAL);

                    preferredMallSpinner.setAdapter(mSpinnerAdapter);
                    mFieldValidator.addSpinner(preferredMallSpinner, spinnerValidatorListener);
                }
            }

    }
    /**
     * A selection counts as valid only when its item id is not -1 and there is a selection at all
     * (none while the mall list is loading). This assumes that the "pick one" placeholder reports
     * -1.
     */
    private FieldValidator.SpinnerValidatorListener spinnerValidatorListener = new FieldValidator.SpinnerValidatorListener() {
        @Override
        public boolean onTest(Spinner spinner) {
            return spinner.getSelectedItemId() == -1L || spinner.getSelectedItemId() == Spinner.INVALID_ROW_ID ? false : true;
        }

        @Override
        public void onGood(Spinner spinner) {
            // The color change is applied to the spinner's first child view, which is the
            // displayed selection. The cast assumes that this view is a TextView; there is none
            // until the mall list has loaded.
            TextView textView = (TextView) spinner.getChildAt(0);
            if (textView != null) textView.setTextColor(getResources().getColor(R.color.Black));
        }

        @Override
        public void onBad(Spinner spinner) {
            // Same child lookup and null guard as onGood, but colors the displayed selection red.
            TextView textView = (TextView) spinner.getChildAt(0);
            if (textView != null) textView.setTextColor(getResources().getColor(R.color.red));
        }
    };

    /**
     * Colors an edit field by its validation result: light gray hint and black text when good, red
     * hint and red text when bad; on tablets the text watchers restore the good colors on the next
     * edit.
     */
    private FieldValidator.EditFieldValidatorListener validatorListener = new FieldValidator.EditFieldValidatorListener() {
        @Override
        public void onGood(EditText editText) {
            editText.setHintTextColor(getResources().getColor(R.color.LightGray));
             editText.setTextColor(getResources().getColor(R.color.Black));
        }

        @Override
        public void onBad(EditText editText) {
            editText.setHintTextColor(getResources().getColor(R.color.red));
             editText.setTextColor(getResources().getColor(R.color.red));

        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // An analytics event named SUBSCRIBE is sent on every start, so each return to the screen
        // is counted again.
        FlurryUtil.submitFlurryEvent("SUBSCRIBE");
    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
