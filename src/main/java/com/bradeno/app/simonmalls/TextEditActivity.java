/*
 * Edits a plain text note kept in the file whose path comes in the note_file extra. On start, the
 * file's text is loaded into the editor if the file exists. save writes the editor text back and
 * closes, cancel closes without writing, and reset removes the note. The static readFile and
 * writeFile helpers do the file I/O, catch their exceptions, and report only through their return
 * values.
 */
package com.bradeno.app.simonmalls;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.norvino.app.simonmalls.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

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
		
		// note_file must be present, because a missing extra leaves it null and new File(null)
		// throws NullPointerException.
		file = new File(note_file);
		editText = (EditText) findViewById(R.id.edit_text);
		
		initText();
    }
    
    private void initText() {
    	// When there is no file yet, the editor keeps the layout's initial text.
    	if(file.exists()) {
    		String note = readFile(file);
    		editText.setText(note);
    	} 
	}
    
    /**
     * Returns the file's lines joined by "\n", so "a\nb" reads back as "a\nb"; on any read error
     * it returns whatever was read so far, possibly "".
     */
    static public String readFile(File f) {
    	String result = "";
        BufferedReader bufReader = null;

        try {
        	bufReader = new BufferedReader(new FileReader(f));
            boolean noMoreText = false;

            String tmp;
            String sep = "";
            while (noMoreText == false) {
            	tmp = bufReader.readLine();
            	if (tmp != null) {
                    result = result + sep + tmp;
                    // The separator is set only after the first line, so no leading newline is
                    // added. The final line break is dropped, so a file holding "a\n" reads back
                    // as "a".
                    sep = "\n";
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
     * Overwrites the whole file; returns false when the open, write or close fails.
     */
    static public boolean writeFile(File f, String note) {
        BufferedWriter bufWriter = null;
        boolean written = false;
       
        // use BufferedWriter to write text into file
        try {
            bufWriter = new BufferedWriter(new FileWriter(f));
            bufWriter.write(note);
            // Set only after write returns. close flushes the buffer, so a failure there clears
            // the flag again.
            written = true;
        } catch (Exception e) {
        	
        } finally {
            // release resources
           if(bufWriter!=null) {
        	   try {
        		   bufWriter.close();
        	   } catch(Exception e) {
        		   written = false;
        	   }
           }
        }
        return written;
	}

    public void save( View v ) {
    	String note = editText.getText().toString();
    	// On failure the activity stays open with the text intact, so the user can retry or
    	// cancel.
    	if (writeFile(file, note)) {
    		finish();
    	} else {
    		Toast.makeText(this, "The note could not be saved.", Toast.LENGTH_LONG).show();
    	}
    }

    public void cancel( View v ) {
    	finish();
    }
    
    public void reset( View v ) {
    	// Both branches finish the activity: with an existing file the note is deleted, otherwise
    	// only the editor is cleared.
    	if(file.exists()) {
    		file.delete();
    		finish();
    	} else {
    		editText.setText("");
    		finish();
    	}
    }
}
