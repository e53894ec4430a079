package com.bradeno.app.simonmalls;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.norvino.app.simonmalls.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Edits a plain-text note stored in the file whose path arrives as the "note_file" extra.
 */
public class TextEditActivity extends Activity {
	String note_file;
	File file;
	EditText editText;
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.text_edit);
                
        Bundle extras = getIntent().getExtras();
		if(extras !=null) {
			note_file = extras.getString("note_file");
		}
		
		// Throws if the extra is missing, because note_file is then null.
		file = new File(note_file);
		editText = (EditText) findViewById(R.id.edit_text);
		
		initText();
    }
    
    /**
     * With no existing file the editor starts empty.
     */
    private void initText() {
    	if(file.exists()) {
    		String note = readFile(file);
    		editText.setText(note);
    	} 
	}
    
    /**
     * Returns the file's lines joined with the line breaks dropped, so "a\nb" reads back as "ab";
     * on any read error it returns whatever was read so far, possibly "".
     */
    static public String readFile(File f) {
    	String result = "";
        BufferedReader bufReader = null;

        try {
        	FileReader fileReader = new FileReader(f);
        	bufReader = new BufferedReader(fileReader);
            boolean noMoreText = false;

            String tmp;
            while (noMoreText == false) {
            	tmp = bufReader.readLine();
            	if (tmp != null) {
                    result = result + tmp;
                } else {
                	noMoreText = true;
                }
            }
        } catch (Exception e) {

            
        } finally {
            // release resources
        	 if (bufReader != null) {
                try {
                	bufReader.close( );
                } catch (IOException whoCares) { }
            }
        }
        return result;
	}
    
    /**
     * Overwrites the whole file; write and close errors are swallowed, so a failed save cannot be
     * told from a good one.
     */
    static public void writeFile(File f, String note) {
        BufferedWriter bufWriter = null;
       
        // use BufferedWriter to write text into file
        try {
            bufWriter = new BufferedWriter(new FileWriter(f));
            bufWriter.write(note);
        } catch (Exception e) {
        	
        } finally {
            // release resources
           if(bufWriter!=null) {
        	   try {
        		   bufWriter.close();
        	   } catch(Exception e) {
        		   
        	   }
           }
        }
	}

    public void save( View v ) {
    	String note = editText.getText().toString();
    	writeFile(file, note);
    	finish();
    }

    public void cancel( View v ) {
    	finish();
    }
    
    /**
     * Deleting the file means the next open shows an empty note; the delete result is not checked.
     */
    public void reset( View v ) {
    	if(file.exists()) {
    		file.delete();
    		finish();
    	} else {
    		editText.setText("");
    		finish();
    	}
    }
}
