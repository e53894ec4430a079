/*
 * Shows the parking reminder help screen: after BaseActivity's init it loads the help layout and
 * sets its title view to the parking reminder help string.
 */
package com.bradeno.app.simonmalls;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.norvino.app.simonmalls.R;

public class ParkingHelpActivity extends BaseActivity {
	
  String type;
  private TextView titleTextView;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    setContentView(R.layout.parking_help);
  
    getIntent().getExtras();
    
    init();
    
    titleTextView = (TextView) this.findViewById(R.id.text_view_title);    
    titleTextView.setText(R.string.ParkingReminderHelpText);
    
  }
}
