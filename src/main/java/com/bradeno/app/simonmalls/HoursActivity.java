/*
 * Lists the inherited mall's opening hours as text, one line per OperationHours entry. The "type"
 * extra picks the title and disclaimer for store or mall hours; any other value, or no value,
 * leaves both as the layout sets them.
 */
package com.bradeno.app.simonmalls;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.bradeno.app.simonmalls.bo.OperationHours;
import com.norvino.app.simonmalls.R;

import java.util.ArrayList;

public class HoursActivity extends BaseActivity {
	private TextView titleTextView;
	private TextView hoursTextView;
	private TextView disclaimerTextView;
	
	String type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hours);

		Bundle extras = getIntent().getExtras();
		if (extras!=null) {
			type = extras.getString("type");
		}
		
		init();
		
		updateMallHeader();
		
		titleTextView = (TextView) findViewById(R.id.text_view_title);
		hoursTextView = (TextView) findViewById(R.id.text_view_hours);
		disclaimerTextView = (TextView) findViewById(R.id.text_view_disclaimer);
		
		if (type != null) {
			if (type.equals("store")) {
				titleTextView.setText("Regular Store Hours");
				disclaimerTextView.setText("Store hours may differ from Mall hours.");
			}
			
			if (type.equals("mall")) {	
				titleTextView.setText("Regular Mall Hours");
				disclaimerTextView.setText("Mall hours may differ from Store hours.");
			}
		}
		
		ArrayList<OperationHours> hours = mall.hours;
		
		hoursTextView.setText("");
		
		for (OperationHours hour : hours) {
			// Each pass reads the view's current text back and appends to it, so entries keep
			// their list order and every line ends in "\n", including the last.
			String tmp = hoursTextView.getText().toString();
			
			// A range that starts and ends on the same day prints once, as "Sun: 11:00 AM - 6:00
			// PM"; otherwise both ends are shown, as "Mon - Sat: 10:00 AM - 9:00 PM".
			if (hour.startDaysOfWeekAbreviation.equals(hour.endDaysOfWeekAbreviation))
				tmp += hour.startDaysOfWeekAbreviation + ": " +  hour.openTimeDescription + " - " + hour.closeTimeDescription;
			else
				tmp += hour.startDaysOfWeekAbreviation +  " - " + hour.endDaysOfWeekAbreviation + ": " + 
					hour.openTimeDescription + " - " + hour.closeTimeDescription;
				
			tmp += "\n";
			
			hoursTextView.setText(tmp);
		}
	}
}
