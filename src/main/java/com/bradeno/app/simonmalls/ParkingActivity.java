/*
 * Shows a parking reminder screen built from files in the app's private files directory: a photo,
 * a note, and a saved map fix text and map snapshot image, whose names come from
 * ParkingMapActivity. onCreate loads the photo once, while onResume reloads the note and the map
 * each time the screen returns, so changes written by TextEditActivity or ParkingMapActivity
 * appear. The hasPic flag records whether the photo button holds a decoded picture, and takePic
 * uses it to choose between a menu and going straight to the camera. The camera writes into the
 * private photo file through a FileProvider URI, and onActivityResult redraws the button when it
 * reports success.
 */
package com.bradeno.app.simonmalls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norvino.app.simonmalls.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ParkingActivity extends BaseActivity {
	
	Button takePicButton;
	Button parkingMapButton;
	TextView picFooterTextView;
	TextView noteTextView;
	TextView noteFooterTextView;
	TextView parkingFooterTextView;

	/**
	 * Footer timestamps use month/day/two-digit year with a 12-hour clock and AM/PM marker,
	 * applied to file modification times.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy hh:mm aa");

    /**
     * Request code that onActivityResult matches to recognise the camera's reply.
     */
    private final int TAKE_PIC_ACTIVITY_RESULT = 0;
	private final String LOCAL_PIC_NAME = "SimonParking.jpg";
	private final String LOCAL_NOTE_FILE = "SimonNote.txt";
	
	/**
	 * Set true only when setButtonPic decodes the photo; the delete menu item and clear reset it.
	 */
	private boolean hasPic = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.parking);

		getIntent().getExtras();

		init();

		// Views are looked up after setContentView, and initPic must run after these lookups
		// because it writes to takePicButton and picFooterTextView.
		takePicButton = (Button) this.findViewById(R.id.button_take_pic);
		picFooterTextView = (TextView) this.findViewById(R.id.text_view_pic_footer);
		noteTextView = (TextView) this.findViewById(R.id.text_view_note);
		noteFooterTextView = (TextView) this.findViewById(R.id.text_view_note_footer);
		parkingFooterTextView = (TextView) this.findViewById(R.id.text_view_parking_footer);
		parkingMapButton = (Button) this.findViewById(R.id.button_parking_map);
		// The photo is loaded here and after a camera result, not on resume, because only this
		// activity changes it.
		initPic();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Refreshed on each resume because the note and fix files are written by other activities
		// while this one is in the background.
		initNote();
		initMap();		
	}
	
	private void initPic() {
		File picFile = getLocalPicFile();
		// With no photo file the button keeps the background given by the layout.
		if (picFile.exists()) {		
			setButtonPic(picFile);
		} else {
			this.picFooterTextView.setText("");
		}
	}

	/**
	 * An existing note file shows its text and last-modified time; a missing one shows the default
	 * note string with an empty date.
	 */
	private void initNote() {
		File f = getLocalNoteFile();
		String strDate, note;
		if (f.exists()) {
			Date date = new Date(f.lastModified());
			strDate = dateFormat.format(date);
			note = TextEditActivity.readFile(f);
		} else {
			strDate = "";
			note = getString(R.string.NoteText);
		}
		noteTextView.setText(note);
		noteFooterTextView.setText(strDate);
	}
	
	/**
	 * The footer date comes from the fix text file and the button background from the snapshot
	 * image, checked separately. An image that exists but fails to decode blanks the footer even
	 * if the text file exists. When there is no image, the background is left unchanged.
	 */
	public void initMap() {
		File f = getLocalFixFile();
		String strDate;
		if (f.exists()) {
			Date date = new Date(f.lastModified());
			strDate = dateFormat.format(date);
		} else {
			strDate = "";
		}
		parkingFooterTextView.setText(strDate);
		
		f = getLocalFixImg();
		if (f.exists()) {
			Options options = new Options();
        	// A sample size of 4 decodes one quarter of the width and height, so a 2048x1536 image
        	// becomes 512x384, with a sixteenth of the pixels.
        	options.inSampleSize = 4;
        	Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        	if (bitmap != null) {
    			parkingMapButton.setBackgroundDrawable(new BitmapDrawable(bitmap));	
        	} else {
				parkingFooterTextView.setText("");
				parkingMapButton.setBackgroundResource(R.drawable.add_map_bg);        		
        	}
		}
	}

	private File getLocalFixImg() {
		return new File(this.getFilesDir(), ParkingMapActivity.LOCAL_MAP_FIX_IMAGE);
	}

	private File getLocalFixFile() {
		return new File(this.getFilesDir(), ParkingMapActivity.LOCAL_MAP_FIX_FILE);
	}

	private File getLocalPicFile() {
		return new File(this.getFilesDir(), LOCAL_PIC_NAME);
	}
	
	private File getLocalNoteFile() {
		return new File(this.getFilesDir(), LOCAL_NOTE_FILE);
	}
	
	/**
	 * A null decode result, for example from the empty file that takePicture creates before the
	 * camera fills it, restores the placeholder and clears hasPic.
	 */
	private void setButtonPic(File file) {
		Options options = new Options();
    	options.inSampleSize = 4;
    	Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

    	if (bitmap != null) {
			takePicButton.setBackgroundDrawable(new BitmapDrawable(bitmap));
	
			Date date = new Date(file.lastModified());
			String strDate = dateFormat.format(date);
			picFooterTextView.setText(strDate);
			
			hasPic = true;
    	} else {
			takePicButton.setBackgroundResource(R.drawable.add_photo_bg);        		
			this.picFooterTextView.setText("");
			hasPic = false;
    	}
	}
	
	public void editNote(View v) {
		Intent intent = new Intent(this, TextEditActivity.class);
		intent.putExtra("note_file", getLocalNoteFile().toString());
		startActivity(intent);		
	}

	public void parkingMap(View v) {
		Intent intent = new Intent(this, ParkingMapActivity.class);
		startActivity(intent);		
	}

	/**
	 * The three menu entries map by position to the switch cases 0, 1 and 2.
	 */
	public void takePic(View v) {
		if (hasPic) {
			final CharSequence[] items = {"View Picture", "Take Picture", "Delete Picture"};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Parking Picture");
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			        switch (item) {
			        	case 0:
							Intent intent = new Intent(ParkingActivity.this, PictureViewerActivity.class);
							intent.putExtra("image_file", getLocalPicFile().toString());
							startActivity(intent);		
			        		break;
			        	case 1:
			        		takePicture();
			        		break;
			        	case 2:
			        		// The delete result is not checked; the button and footer are reset
			        		// either way.
			        		getLocalPicFile().delete();
							takePicButton.setBackgroundResource(R.drawable.add_photo_bg);
							picFooterTextView.setText("");
							hasPic = false;
							break;
			        	default:
			        		break;
			        }
			    }
			});
			builder.show();			
			
		} else {
			takePicture();
		}
	}
	
	/**
	 * Each file is deleted only if present, and its view is reset only in that case, but hasPic is
	 * always cleared. Deleting the snapshot image needs no view change here because the fix file
	 * branch already restores the map placeholder.
	 */
	public void clear(View v) {
		File file = getLocalFixFile();
		if (file.exists()) {
			file.delete();
			parkingFooterTextView.setText("");
			parkingMapButton.setBackgroundResource(R.drawable.add_map_bg);			
		}

		hasPic = false;
		file = getLocalFixImg();
		if (file.exists()) {
			file.delete();
		}
		
		file = getLocalPicFile();
		if (file.exists()) {
			file.delete();
			takePicButton.setBackgroundResource(R.drawable.add_photo_bg);
			picFooterTextView.setText("");
		}
		
		file = getLocalNoteFile();
		if (file.exists()) {
			file.delete();
			noteTextView.setText(getString(R.string.NoteText));
			noteFooterTextView.setText("");			
		}
	}

	public void help(View v) {
		Intent intent = new Intent(this, ParkingHelpActivity.class);
		startActivity(intent);		
	}

	public void close(View v) {
		finish();
	}	

	public void takePicture() {

        try {
			// create the private picture file if missing, keeping an existing picture; the external
			// camera app writes it through a content URI it is granted
			FileOutputStream fos = openFileOutput(LOCAL_PIC_NAME, android.content.Context.MODE_APPEND);
			fos.close();
			File f = getLocalPicFile();

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The authority is the package name plus ".fileprovider". If getUriForFile or anything
			// else in this block throws, the catch shows the toast and no camera is started.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", f));
			// Lets the camera app write into this app's private file through the content URI.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(intent, TAKE_PIC_ACTIVITY_RESULT);
			
        } catch (Exception ex) {
            Toast.makeText(this, "The picture could not be taken.", Toast.LENGTH_LONG).show();
            return;		
        }
	}

    /**
     * Only the camera request code is handled. On a non-OK result the photo file and the button
     * are left as they are.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   		Log.i("SIMONAPP", "result code: " + Integer.toString(resultCode));
        switch (requestCode) {
	        case TAKE_PIC_ACTIVITY_RESULT: {
	        	if (resultCode == Activity.RESULT_OK) {
	        		Log.w("SIMONAPP", "result okay");
	        		setButtonPic(getLocalPicFile());
	        	} else {
	        		Log.w("SIMONAPP", "result not okay");
	        	}
	        	break;	        	
	        }
        }    	
    }
}
