/*
 * Shows a single image. It decodes the file path in the "image_file" extra when present, and
 * otherwise uses the resource id in "image_id".
 */
package com.bradeno.app.simonmalls;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.norvino.app.simonmalls.R;

import java.io.File;

public class PictureViewerActivity extends Activity {
	
	String image_file;
	int image_id;
	ImageView imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.picture_viewer);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			image_file = extras.getString("image_file");
			image_id = extras.getInt("image_id");			
		}

		imageView = (ImageView) this.findViewById(R.id.image_view);
		// The file path takes precedence over the resource id. It is decoded at a quarter of its
		// width and height, and a failed decode passes null to the view, leaving it empty.
		if (image_file != null) {
			Options options = new Options();
        	options.inSampleSize = 4;
        	File file = new File(image_file);
        	Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			imageView.setImageBitmap(bitmap);			
		} else {
			imageView.setImageResource(image_id);
		}
	}
}
