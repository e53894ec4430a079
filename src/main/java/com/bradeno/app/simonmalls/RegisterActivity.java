/*
 * Collects registration details and sends them through AsyncSimonAPI.register. The preferred mall
 * starts from the inherited mall, if there is one, and can be replaced by a choice made in
 * FindMallByNameActivity, which returns its id and name to onActivityResult under request code 0.
 * The register button is enabled only while the privacy box is checked. The reply's response field
 * decides whether a success or failure alert is shown.
 */
package com.bradeno.app.simonmalls;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bradeno.app.simonmalls.bo.Register;
import com.bradeno.app.simonmalls.services.AsyncSimonAPI;
import com.norvino.app.simonmalls.R;

public class RegisterActivity extends BaseActivity {

  EditText firstNameEditText;
  EditText lastNameEditText;
  EditText emailEditText;
  EditText mobileAreaCodeEditText;
  EditText mobilePrefixEditText;
  EditText mobileNumberEditText;
  TextView preferredMallTextView;
  CheckBox privacyCheckBox;
  CheckBox optinCheckBox;
  Button   registerButton;
  private String preferredMallId = null;
  private String preferredMallName = null;
  
  
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    setContentView(R.layout.register);
    
    init();
    
    preferredMallTextView = (TextView) this.findViewById(R.id.text_view_preferred_mall);
    privacyCheckBox = (CheckBox) this.findViewById(R.id.checkBox_privacy);
    optinCheckBox = (CheckBox) this.findViewById(R.id.checkBox_optin);
    registerButton = (Button) this.findViewById(R.id.button_register_submit);
    firstNameEditText = (EditText) this.findViewById(R.id.edit_text_first_name);
    lastNameEditText = (EditText) this.findViewById(R.id.edit_text_last_name);
    emailEditText = (EditText) this.findViewById(R.id.edit_text_email_address);
    mobileAreaCodeEditText = (EditText) this.findViewById(R.id.edit_text_mobile_area_code);
    mobilePrefixEditText = (EditText) this.findViewById(R.id.edit_text_mobile_prefix);
    mobileNumberEditText  = (EditText) this.findViewById(R.id.edit_text_mobile_number);
    
    // Called once with the checkbox so the button's enabled state matches the checkbox's initial
    // state; privacy ignores its argument.
    privacy(privacyCheckBox);
    
    if (mall != null) {
      preferredMallId = mall.mallID;
      preferredMallName = mall.mallDisplayName;
      preferredMallTextView.setText(preferredMallName);    
    } else {
      preferredMallTextView.setText("Select a mall");
    }
    
    
  }
  
  public void preferredMall(View v) {
    Intent intent = new Intent(this, FindMallByNameActivity.class);
    intent.putExtra("mall", mall);
    intent.putExtra("preferred", "true");
    startActivityForResult(intent, 0);
  }
  
  public void privacy(View v) {
    boolean chk = privacyCheckBox.isChecked();
    if (chk) {
      registerButton.setEnabled(true);
    } else {
      registerButton.setEnabled(false);
    }
  }
  
  public void privacyPolicy(View v) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shopping-center.example/privacypolicy.aspx"));  
    startActivity(intent);
  }

  public void register(View v) {

    String firstName = firstNameEditText.getText().toString();
    String lastName = lastNameEditText.getText().toString();
    String email = emailEditText.getText().toString();
    String mobileAreaCode = mobileAreaCodeEditText.getText().toString();
    String mobilePrefix = mobilePrefixEditText.getText().toString();
    String mobileNumber = mobileNumberEditText.getText().toString();
    
    // The mobile number is built only when the parts are 3, 3 and 4 characters long, so "555",
    // "123", "4567" become "5551234567". Otherwise an empty string is sent. Only lengths are
    // checked, not whether the characters are digits.
    StringBuffer mobile = new StringBuffer();
    Boolean hasMobileNumber = false;
    if (isNotNullorEmpty(mobileAreaCode) && isNotNullorEmpty(mobilePrefix) && isNotNullorEmpty(mobileNumber) &&
        mobileAreaCode.length() == 3 && mobilePrefix.length() == 3 && mobileNumber.length() == 4) {
      hasMobileNumber = true;
      mobile.append(mobileAreaCode).append(mobilePrefix).append(mobileNumber);
    
    }
    // Requires first name, last name and a mall id, plus an email or a complete mobile number.
    if (isNotNullorEmpty(firstName) && (isNotNullorEmpty(lastName)) && (isNotNullorEmpty(email) || hasMobileNumber) && isNotNullorEmpty(preferredMallId)) {
      AsyncSimonAPI.register(this, preferredMallId, email, firstName, lastName, mobile.toString(), optinCheckBox.isChecked(), new AsyncSimonAPI.APIResult<Register>() {
        // Holds the value passed to onSuccess so that onDone can read its response.
        Register reg;

        @Override
        public void onSuccess(Register t) {
          reg = t;
        }

        @Override
        public void onError() {
        }

        @Override
        public void onDone(boolean success) {
          // When success is false nothing is shown, since onError is also empty.
          if (success) {
            if (reg.response.equals("OK")) {
              // Only the "OK" response closes the screen, through the alert's callback.
              ActivityUtil.showAlert("Registration", "Success", RegisterActivity.this, false, new ActivityUtil.ErrorCallback() {
                @Override
                public void callback() {
                  finish();
                }
              });
            } else {
              ActivityUtil.showAlert("Registration failed", "Reason: " + reg.response, RegisterActivity.this, false, null);
            }
          }
        }
      });
    } else {
      ActivityUtil.showAlert("Registration Unsuccessful", "Please fill in required fields", this, false, null);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      switch (requestCode) {
          case 0: {
              // A cancelled pick keeps the previously chosen mall.
              if (resultCode == Activity.RESULT_OK) {
                  preferredMallId = data.getStringExtra("mall_id");
                  preferredMallName = data.getStringExtra("mall_name");
                  preferredMallTextView.setText(preferredMallName);
              }
              break;
          }
      }
  }

  

  
}
