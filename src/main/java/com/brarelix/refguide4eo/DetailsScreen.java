/*
 * Shows one reference entry from the app's bundled asset pages in a WebView, and keeps a text note
 * for that entry in a sliding drawer. An integer "color" extra picks the nav bar color, the notes
 * button image, the help button's visibility and which private notes file is used. onCreate reads
 * the intent extras and wires the views, then calls loadNotes, which reads the whole list of notes
 * for that color and shows this entry's note. Key presses, text changes and editor actions set
 * notesNeedSaving. saveNotes runs on Done, on drawer close and in onDestroy, updates or appends
 * this entry's note in the list and rewrites the file only when that flag is set.
 */
package com.brarelix.refguide4eo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Extends WindowSample, whose mMenuDrawer receives the content view, and implements OnKeyListener
 * so the edit box can report key presses here.
 */
public class DetailsScreen extends WindowSample implements OnKeyListener {	

	private String url;
	private WebView webView;
	private final String LOG_TAG = this.getClass().getSimpleName();
	private String title;
	/**
	 * The "color" extra, default 1; values 1 to 4 choose styling and the notes file, other values
	 * keep the defaults set in the layout and in notes_fname.
	 */
	private int color;
	/**
	 * The "id" extra (default 0) as a string; it is the key that matches a note in app_notes.
	 */
	private String note_id;	
	private ImageButton helpButton;
	private boolean cleared_background = false;
	/**
	 * Holds the notes for every entry sharing this color's file, not just this one; loadNotes
	 * replaces it and saveNotes writes it back whole.
	 */
	ArrayList<Notes> app_notes = new ArrayList<Notes>();
	/**
	 * Used as is when color is outside 1 to 4.
	 */
	private String notes_fname = "app_notes";
	private Dialog dialog = null;
	private WebView helpWebView = null;	
	private boolean notesNeedSaving = false;
	
	EditText edittext;
	Button slideButton;
	SlidingDrawer slidingDrawer;
	
	@Override @SuppressLint("NewApi") public void onCreate(final Bundle inState) {
		// Requested before any content view is set, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(inState);
		mMenuDrawer.setContentView(R.layout.details_screen);

		url = getIntent().getStringExtra("url");
		// The entry's name until the page's own title replaces it in onPageFinished.
		title = getIntent().getStringExtra("title");
		color = getIntent().getIntExtra("color", 1);
		int id = getIntent().getIntExtra("id", 0);
	
        // Only picks the portrait or landscape button image below: rotations 90 and 270 give
        // landscape, 0 and 180 give portrait.
        int intScreenOrientation = Configuration.ORIENTATION_PORTRAIT;
        switch (getWindowManager().getDefaultDisplay().getRotation())
        {
            case Surface.ROTATION_90:
            {
                intScreenOrientation = Configuration.ORIENTATION_LANDSCAPE;
                break;
            }
            case Surface.ROTATION_180:
            {
                intScreenOrientation = Configuration.ORIENTATION_PORTRAIT;
                break;
            }
            case Surface.ROTATION_270:
            {
                intScreenOrientation = Configuration.ORIENTATION_LANDSCAPE;
                break;
            }
            default:
            {
                intScreenOrientation = Configuration.ORIENTATION_PORTRAIT;
                break;
            }
        }
  		
		helpButton = (ImageButton) findViewById(R.id.HelpButton);		
		// Only color 1 shows the help button.
		if(color!=1)  helpButton.setVisibility(View.INVISIBLE);
		
		if(color>0) {
			LinearLayout ll = (LinearLayout)findViewById(R.id.navbar);
			if(color==1) ll.setBackgroundColor(Color.parseColor("#d2232a"));
			else if(color==2) ll.setBackgroundColor(Color.parseColor("#c58930"));
			else if(color==3) ll.setBackgroundColor(Color.parseColor("#005c38"));
			else if(color==4) ll.setBackgroundColor(Color.parseColor("#3c3c88"));
			
			// For example, color 3 at rotation 90 gets note_oils_land.
			Button btn = (Button)findViewById(R.id.slideButton);
			if(intScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
				if(color==1) btn.setBackgroundResource(R.drawable.note_guide);
				else if(color==2) btn.setBackgroundResource(R.drawable.note_app);
				else if(color==3) btn.setBackgroundResource(R.drawable.note_oils);
				else if(color==4) btn.setBackgroundResource(R.drawable.note_blends);
			}
			else {
				if(color==1) btn.setBackgroundResource(R.drawable.note_guide_land);
				else if(color==2) btn.setBackgroundResource(R.drawable.note_app_land);
				else if(color==3) btn.setBackgroundResource(R.drawable.note_oils_land);
				else if(color==4) btn.setBackgroundResource(R.drawable.note_blends_land);
			}			
		}		

		// Each color has its own private notes file, so color 4 reads and writes blend_notes.
		if(color==1) notes_fname = "guide_notes";
		else if(color==2) notes_fname = "app_notes";
		else if(color==3) notes_fname = "oil_notes";
		else if(color==4) notes_fname = "blend_notes";

		note_id = "" + id;

		webView = (WebView)findViewById(R.id.webView);
		// Yellow lasts only until the first window focus, when onWindowFocusChanged replaces it.
		webView.setBackgroundColor(Color.YELLOW);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// setDisplayZoomControls exists from API 11, so only there are the on-screen buttons
		// hidden while pinch zoom stays on.
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB )
		{
			webView.getSettings().setDisplayZoomControls(false);
		}		
				
		webView.setWebViewClient(new WebViewClient() {
	        @Override
	        public void onPageFinished(WebView view, String url) {
	        	// Runs after every load, including followed links, so the title bar and the title
	        	// stored with a new note follow the page last shown.
	        	TextView tv = (TextView)findViewById(R.id.titlebar);
	        	tv.setText(view.getTitle());
	        	title = view.getTitle();
	        }		
	        
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url)
	    	{
	    		// remove the full pathname
	    		int s = url.lastIndexOf("/");
	    		String theurl = url.substring(s+1);

	    		// Colors 1 and 4 read the asset themselves, the others load it from the asset base;
	    		// both return true so the WebView does not also load the link.
	    		if(color==1 || color==4) loadModifiedWebPage(theurl);
	    		else {
	    			webView.loadUrl("file:///android_asset/" + theurl);
	    		}
	    		return true;
	    	}

	    });
		webView.loadUrl("file:///android_asset/" + url);			
		
		ImageButton menu = (ImageButton) findViewById(R.id.MenuButton);
		menu.setOnTouchListener(new ButtonHighlightListener(menu));
		menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the screen leads to onDestroy, which saves any pending note.
				finish();
			}
		});
		
        helpButton.setOnTouchListener(new ButtonHighlightListener(helpButton));
        helpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Dialog Box                 
            	dialog = new Dialog(view.getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);              
                dialog.setContentView(R.layout.helpdialog);
                dialog.setCancelable(true);

                // HelpDialog webpage
                helpWebView = (WebView)dialog.findViewById(R.id.helpWebView);
                helpWebView.getSettings().setJavaScriptEnabled(true);
                try {
                    // If legend.html cannot be read, the stack trace is printed and the dialog
                    // still opens, with nothing loaded.
                    InputStream is = getResources().getAssets().open("legend.html");
                    String htmlpage = getStringFromInputStream(is);
                    helpWebView.loadDataWithBaseURL("file:///android_asset/", htmlpage, "text/html", "utf-8", null);
                    } catch (IOException e) {
                        e.printStackTrace();
                }               

                // Dialog Button to close dialog-box
                Button button = (Button) dialog.findViewById(R.id.Button01);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();                        
                    }
                });
                dialog.show();                
        	}
        });             
		
        // Notes sliding drawer
		slidingDrawer = (SlidingDrawer) findViewById(R.id.SlidingDrawer);
		slidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
			}
		});
		
		slidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				saveNotes();	// makes sure notes are saved even if user didn't press keyboard done button
			}
		});
		
		edittext = (EditText)findViewById(R.id.ed_editText);
		// Done on the soft keyboard triggers the editor action below. With horizontal scrolling
		// off and three lines, the text wraps inside the box.
		edittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edittext.setHorizontallyScrolling(false);
		edittext.setLines(3);
		edittext.setOnKeyListener(this);
		
		edittext.setOnEditorActionListener(new EditText.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean didAction = false;
		    	 // Any editor action marks the note as changed, but only Done hides the keyboard
		    	 // and saves; returning true for Done consumes it.
		    	 notesNeedSaving = true;
		         if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	 InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    		 imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
		    		 saveNotes();
		    		 didAction = true;
		    	 }		    	
		    	return didAction;
		    }
		});
		
		// Runs after edittext is found, because it writes into it, and before the TextWatcher is
		// added, so the loaded text does not mark the note as changed.
		loadNotes();	// load any saved notes
		// Typing marks the note as changed too, as soft keyboards may send no key events.
		edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				notesNeedSaving = true;
			}
		});
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		notesNeedSaving = true;
	    // Returns false so the key still reaches the edit box.
	    return false;
	  }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		saveNotes();	// a note left without Done or closing the drawer is kept too
		// Hidden only after the note is saved.
		webView.setVisibility(WebView.GONE);
	}

	// Called from webView WebViewClient override; loads the asset page into the webView
	private void loadModifiedWebPage(String url) {
		try {            
			// The name comes from the link's last path segment; an IOException leaves the current
			// page in place.
			InputStream is = getResources().getAssets().open(url);            
			String htmlpage = getStringFromInputStream(is);
            webView.loadDataWithBaseURL( "file:///android_asset/", htmlpage, "text/html", "utf-8", null);

            } catch (IOException e) {
                e.printStackTrace();
        }        		
	}
	
	
    @Override
    public void onWindowFocusChanged( boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);        
        if (!cleared_background) { // one shot initialization
        	// Alpha 1 of 255: an almost fully transparent black replaces the yellow once.
        	webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        	cleared_background = true;
        }
     }
 
	//convert InputStream to String
	private static String getStringFromInputStream(InputStream is) {
		BufferedReader br = null;

		StringBuilder sb = new StringBuilder();
		String line;
		try {
			// The reader uses the platform default charset; closing it in finally also closes the
			// stream it wraps.
			br = new BufferedReader(new InputStreamReader(is));
            // readLine drops line breaks, so each line gets its break back. An empty stream
            // gives "", and an IOException returns whatever was read before it.
            while ((line = br.readLine()) != null) {
				// A break follows the last line too, so input "a\nb" returns "a\nb\n".
				sb.append(line).append('\n');
            }
        } catch (IOException e) {
        	e.printStackTrace();
        	} finally {
        		if (br != null) {
        			try {
        				br.close();
        			} catch (IOException e) {
        				e.printStackTrace();
        			}
        		}
		}
		return sb.toString();
	}
	
	// A note is created for one and only one website, so we never put duplicates
	private void loadNotes() {
		 // getFileStreamPath names the same private file that openFileOutput writes in saveNotes.
		 // If it does not exist, the list stays empty and the box stays blank.
		 File file = getBaseContext().getFileStreamPath(notes_fname);
		 if(file.exists()) {			
			try {
				ObjectInput ois = new ObjectInputStream(new FileInputStream(file.toString()));
				try {
					app_notes = (ArrayList<Notes>) ois.readObject();
				} finally {
					ois.close();
				}
				int len = app_notes.size();
				// The first note whose id equals note_id fills the box; if none matches, the box
				// stays empty.
				for(int i=0; i<len; i++) {
					if(app_notes.get(i).id.equals(note_id)) {
						edittext.setText(app_notes.get(i).note);
						break;
					}
				}
			} catch (IOException e) {				
				e.printStackTrace();
				// On a read failure app_notes keeps its previous value, the empty list from
				// construction, so a later save writes only this entry's note.
				Log.e(LOG_TAG, "loadNotes failed");
			} catch (ClassNotFoundException e) {
				Log.e(LOG_TAG, "loadNotes - Class Not Found??");
				e.printStackTrace();
			}
		}
	}		
	
	/**
	 * Runs only after typing, a key press or an editor action has marked the notes as changed. The
	 * flag is cleared before writing, so a failed write is not retried until another edit sets it again.
	 */
	private void saveNotes() {
		if(notesNeedSaving) {
			notesNeedSaving = false;
			boolean found=false;
			int len = app_notes.size();
			// Both branches append when no note for this id exists; the empty case only skips the
			// search.
			if(len != 0) {	// avoid looping if the array list is empty
				for(int i=0; i<len; i++) {
					// When found, only the note text is replaced in place; the title and url
					// stored earlier are kept.
					if(app_notes.get(i).id.equals(note_id)) {
						found = true;
						app_notes.get(i).note = edittext.getText().toString();
						break;
					}
				}
			
				// if it's a new note, just add it to the end
				if(!found) {
					// title is the entry's name from the intent, or the page's own title once
					// onPageFinished has run.
					app_notes.add(new Notes(note_id, title, edittext.getText().toString(), url, color));
				}
			} else {
				app_notes.add(new Notes(note_id, title, edittext.getText().toString(), url, color));				
			}
		
			try {
				// MODE_PRIVATE replaces the file's contents, so the whole list is written each
				// time.
				FileOutputStream fos = openFileOutput(notes_fname, Context.MODE_PRIVATE);
				ObjectOutputStream os = new ObjectOutputStream(fos);
				try {
					os.writeObject(app_notes);
				} finally {
					// Closing the object stream also flushes it and closes the file stream under
					// it.
					os.close();
				}
			} catch (FileNotFoundException e) { 
					Log.e(LOG_TAG + "-saveNotes", "file not found!!");
					e.printStackTrace();
			} catch (IOException e) {
					Log.e(LOG_TAG + "-saveNotes", "openFileOutput failed");
					e.printStackTrace();
			}
		}
	}		
}
