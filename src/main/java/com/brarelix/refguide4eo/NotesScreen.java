/*
 * Shows the user's saved notes in four lists, one per tab button, and lets the user delete, email
 * or open the page behind a note. On create, each list is read back from its own serialized file
 * in app storage, sorted, and wrapped in an adapter, and the first tab's adapter is shown. The
 * fields whichlist and currentListIndex are shared state: the tab buttons set the first and reset
 * the second, a row click sets the second, and the dialog actions use both to pick the list and
 * the note. Each delete rewrites that category's whole file so the stored copy matches the screen.
 */
package com.brarelix.refguide4eo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The four list, adapter and file-name groups are kept in parallel, so a change to one category's
 * handling usually has to be repeated in all four switch statements and in all four load and save
 * methods.
 */
public class NotesScreen extends WindowSample {
	private final String LOG_TAG = getClass().getSimpleName();
   	private ListView lv;
   	/**
   	 * Each list starts empty and is replaced by the deserialized list only when its file is read
   	 * successfully; if the file is absent or unreadable, the empty list stays.
   	 */
   	private ArrayList<Notes>	guide_notes = new ArrayList<Notes>();
   	private ArrayList<Notes>	apply_notes = new ArrayList<Notes>();
   	private ArrayList<Notes>	oils_notes  = new ArrayList<Notes>();
   	private ArrayList<Notes>	blends_notes= new ArrayList<Notes>();
   	/**
   	 * Each adapter is assigned only in its load method after a successful read, so it stays null
   	 * when that category has no saved file yet.
   	 */
   	private ArrayAdapter<Notes> listAdapterGuide; 
   	private ArrayAdapter<Notes> listAdapterApply; 
   	private ArrayAdapter<Notes> listAdapterOils; 
   	private ArrayAdapter<Notes> listAdapterBlends; 
   	/**
   	 * These are file names in the app's private files directory; the load and save methods for a
   	 * category must use the same name, or saved notes will not be found on the next start.
   	 */
   	private String		guidefname = "guide_notes";
   	private String		applyfname = "app_notes";
   	private String		oilsfname  = "oil_notes";
   	private String		blendsfname= "blend_notes";
	/**
	 * Selected tab: 1 guide, 2 apply, 3 oils, 4 blends. deleteNote, emailNote and goToNotePage
	 * switch on this value to choose which list and adapter to act on.
	 */
	private int			whichlist  = 1;
	private Button		b1, b2, b3, b4;
	/**
	 * Position of the row last clicked in the shown list; it is reset to 0 whenever the tab
	 * changes.
	 */
	private int			currentListIndex;   // save this info for later
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    mMenuDrawer.setContentView(R.layout.notes_screen);

	    b1 = (Button)  findViewById(R.id.notes_guide);
		// The first tab is drawn pressed to match whichlist = 1 and the guide adapter set below.
		b1.setBackgroundResource(R.drawable.medbtndown);   // start on first button
	    currentListIndex = 0;
	    whichlist = 1;
	      
	    // Show the array list of notes
	    lv = (ListView) findViewById(R.id.notes_listview);
	    // All four files are read up front, so switching tabs only swaps adapters and never
	    // touches storage.
	    loadGuideNotes();
	    loadAppNotes();
	    loadOilsNotes();
	    loadBlendsNotes();
	    // Sorting runs after loading and reorders the same ArrayList each adapter was built on, so
	    // the adapter shows sorted rows without being rebuilt. Collections.sort is stable, so
	    // notes that compare equal keep their file order.
	    sortGuideNotes();
	    sortAppNotes();
	    sortOilsNotes();
	    sortBlendsNotes();
	      
	    // Show notes for guide chapter first
	    lv.setAdapter(listAdapterGuide);
	    lv.setBackgroundColor(Color.WHITE);
	    lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	    lv.setSelected(true);
	    lv.setClickable(true);
	      
	    // A row click only remembers its position and opens a dialog; the chosen action runs
	    // later, so it relies on currentListIndex and whichlist still describing this row when a
	    // dialog item is picked.
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
	        	currentListIndex = position;
	            CharSequence[] items = {"Delete", "Email", "Go to Page", "Cancel"};
	            AlertDialog.Builder builder = new AlertDialog.Builder(NotesScreen.this);
	            builder.setTitle("Note options:");
	            builder.setItems(items, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int item) {
	                	// Item indexes follow the order of the items array: 0 Delete, 1 Email, 2
	                	// Go to Page. Index 3, Cancel, matches no branch, so picking it just
	                	// closes the dialog.
	                	if (item == 0) {
	                		deleteNote();
	                	} else if (item == 1) {
	                		emailNote();
	                	} else if (item == 2) {
	                		goToNotePage();
	                	}
	                }
	            });
	            AlertDialog alert = builder.create();
	            alert.show();
	    		}
	    	} );
	      
	    // Each tab handler marks its own button pressed and the other three released, sets
	    // whichlist, resets the index and swaps the adapter. b2 to b4 are assigned further down,
	    // which works because this handler first runs on a click after onCreate has finished.
	    b1.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		b1.setBackgroundResource(R.drawable.medbtndown);
	    		b2.setBackgroundResource(R.drawable.medbtn);
	    		b3.setBackgroundResource(R.drawable.medbtn);
	    		b4.setBackgroundResource(R.drawable.medbtn);
	    		whichlist = 1;
	    		currentListIndex = 0;
	    		lv.setAdapter(listAdapterGuide);
	    	}
	    });
	    b2 = (Button)  findViewById(R.id.notes_app);
	    b2.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		b2.setBackgroundResource(R.drawable.medbtndown);
	    		b1.setBackgroundResource(R.drawable.medbtn);
	    		b3.setBackgroundResource(R.drawable.medbtn);
	    		b4.setBackgroundResource(R.drawable.medbtn);
	    		whichlist = 2;
	    		currentListIndex = 0;
	    		lv.setAdapter(listAdapterApply);
	    	}
	    });
	    b3 = (Button)  findViewById(R.id.notes_oils);
	    b3.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		b3.setBackgroundResource(R.drawable.medbtndown);
	    		b1.setBackgroundResource(R.drawable.medbtn);
	    		b2.setBackgroundResource(R.drawable.medbtn);
	    		b4.setBackgroundResource(R.drawable.medbtn);
	    		whichlist = 3;
	    		currentListIndex = 0;
	    		lv.setAdapter(listAdapterOils);
	    	}
	    });
	    b4 = (Button)  findViewById(R.id.notes_blends);
	    b4.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		b4.setBackgroundResource(R.drawable.medbtndown);
	    		b1.setBackgroundResource(R.drawable.medbtn);
	    		b2.setBackgroundResource(R.drawable.medbtn);
	    		b3.setBackgroundResource(R.drawable.medbtn);
	    		whichlist = 4;
	    		currentListIndex = 0;
	    		lv.setAdapter(listAdapterBlends);
	    	}
	    });
		          
		          // change background on TouchEvent for the MenuList button
		          ImageButton menu = (ImageButton) findViewById(R.id.MenuButton);
		          menu.setOnTouchListener(new ButtonHighlightListener(menu));
		          
		          menu.setOnClickListener(new View.OnClickListener() {
		              public void onClick(View v) {
		                  // The home screen is started and this one finished, so this screen is
		                  // not left on the back stack.
		                  startActivity(new Intent(NotesScreen.this, HomeScreen.class));
		                  finish();  // get rid of calling activity
		              	}
		          	} );
	     }   // end onCreate

	
	@Override
	public void onBackPressed() {
		// super.onBackPressed() normally finishes this activity already; the home screen is then
		// started explicitly, so back leads to HomeScreen rather than to whatever was below.
		super.onBackPressed();
			
		    // go back to home screen
		    startActivity(new Intent(NotesScreen.this, HomeScreen.class));
		    finish();  // get rid of calling activity
	}
	 
	/**
	 * Removes the clicked note from the selected category, writes that whole list back to its
	 * file, then tells the adapter to redraw. Because the list was sorted on load, the file is
	 * rewritten in sorted order. For example, with whichlist 3 and currentListIndex 2, the third
	 * oils note is removed and oil_notes is rewritten with the remaining notes.
	 */
	private void deleteNote() {
		  		  
		  switch (whichlist) {
		  	case 1:	// guide
		  		guide_notes.remove(currentListIndex);
		  		saveGuideNotes();
		  		listAdapterGuide.notifyDataSetChanged();
		  		break;
		  	case 2:	// apply
		  		apply_notes.remove(currentListIndex);
		  		saveApplyNotes();
		  		listAdapterApply.notifyDataSetChanged();
		  		break;
		  	case 3:	// oils
		  		oils_notes.remove(currentListIndex);
		  		saveOilsNotes();
		  		listAdapterOils.notifyDataSetChanged();
		  		break;
		  	case 4:	// blends
		  		blends_notes.remove(currentListIndex);
		  		saveBlendsNotes();
		  		listAdapterBlends.notifyDataSetChanged();
		  		break;
		  	default:break;
		    }

	    }  // end deleteNote

	  /**
	   * Looks up the clicked note through the current adapter, which wraps the same list that
	   * deleteNote edits, and hands its text to any app that accepts a plain-text send intent.
	   */
	  private void emailNote() {
		Notes item = null;
		
	  	switch (whichlist) {
	  		case 1:
	  			item = listAdapterGuide.getItem(currentListIndex);
	  			break;
	  		case 2:
	  			item = listAdapterApply.getItem(currentListIndex);
	  			break;
	  		case 3:
	  			item = listAdapterOils.getItem(currentListIndex);
	  			break;
	  		case 4:
	  			item = listAdapterBlends.getItem(currentListIndex);
	  			break;	  			
	  		default:
	  			break;
	  		
	  	}
	  	Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String [] recipients = {"", ""};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        // The subject is the note's name and the body is its note text, the same two fields each
        // row shows.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, item.name);

        emailIntent.putExtra(Intent.EXTRA_TEXT, item.note);

        emailIntent.setType("text/plain");
        // createChooser lets the user pick the sending app each time; finish() then closes this
        // screen right after the chooser is launched.
        startActivity(Intent.createChooser(emailIntent, "Send mail client :"));
        finish();
	  }
	  
	  /**
	   * Opens DetailsScreen for the clicked note, passing its name, link, category number and id
	   * in a Bundle under the keys title, url, color and id, which DetailsScreen must read under
	   * the same keys.
	   */
	  private void goToNotePage() {
		  	Notes item = null;
		  	
		  	switch (whichlist) {
		  		case 1:
		  			item = listAdapterGuide.getItem(currentListIndex);
		  			break;
		  		case 2:
		  			item = listAdapterApply.getItem(currentListIndex);
		  			break;
		  		case 3:
		  			item = listAdapterOils.getItem(currentListIndex);
		  			break;
		  		case 4:
		  			item = listAdapterBlends.getItem(currentListIndex);
		  			break;	  			
		  		default:
		  			break;
		  		
		  	}
         	  
        	// start detailsscreen activity with data
        	Intent intent = new Intent(getApplicationContext(), DetailsScreen.class);

        	Bundle myData = new Bundle();
        	myData.putString("title", item.name);
            myData.putString("url", item.link);
            myData.putInt("color", item.catnum);
            // The note keeps its id as a String; Integer.parseInt turns it into an int, so "42"
            // becomes 42, and it throws NumberFormatException if the text is not a decimal
            // integer.
            myData.putInt("id", Integer.parseInt(item.id));
            
            intent.putExtras(myData);
            startActivity(intent);
	    }  // end goToNotePage
	  
	
	/**
	 * Reads the guide list from its file if one exists. The load methods for the other three
	 * categories follow the same steps with their own file, list and adapter.
	 */
	private void loadGuideNotes() {

	    //See if the save file exists (indicating that we have saved our ArrayList)

			File file = getBaseContext().getFileStreamPath(guidefname);
			// getFileStreamPath points into the same private files directory that openFileOutput
			// writes to, so this finds the files written by the save methods.
			if(file.exists()){
				    	String filepath = file.toString();
					try {
						ObjectInput ois = new ObjectInputStream(new FileInputStream(filepath));
						// The inner finally closes the stream whether readObject succeeds or
						// throws; the outer catches then handle both open and read failures.
						try {
							// The element type in this cast is not checked at runtime; the file is
							// expected to hold the ArrayList written by saveGuideNotes.
							guide_notes = (ArrayList<Notes>) ois.readObject();
						} finally {
							ois.close();
						}
					    // The adapter is built only after the read succeeds, so it wraps the
					    // freshly loaded list rather than the initial empty one.
					    listAdapterGuide = new NotesArrayAdapter(this, guide_notes);
					} catch (IOException e) {
						// On failure the error is only logged: guide_notes keeps the list it held
						// before, and no adapter is created.
						e.printStackTrace();
						Log.e(LOG_TAG, "loadGuideNotes failed");
					} catch (ClassNotFoundException e) {
						Log.e(LOG_TAG, "loadGuideNotes - Class Not Found");
						e.printStackTrace();
					}
				    
			}

	}
	
	/**
	 * Same steps as loadGuideNotes for the apply category, using the app_notes file, apply_notes
	 * and listAdapterApply.
	 */
	private void loadAppNotes() {

			    //See if the save file exists (indicating that we have saved our ArrayList)

					File file = getBaseContext().getFileStreamPath(applyfname);
					if(file.exists()){
						    	String filepath = file.toString();
							try {
								ObjectInput ois = new ObjectInputStream(new FileInputStream(filepath));
								try {
									apply_notes = (ArrayList<Notes>) ois.readObject();
								} finally {
									ois.close();
								}
							    listAdapterApply = new NotesArrayAdapter(this, apply_notes);
							} catch (IOException e) {
								e.printStackTrace();
								Log.e(LOG_TAG, "loadAppNotes failed");
							} catch (ClassNotFoundException e) {
								Log.e(LOG_TAG, "loadAppNotes - Class Not Found");
								e.printStackTrace();
							}
						    
					}

		}

	/**
	 * Same steps as loadGuideNotes for the oils category, using the oil_notes file, oils_notes and
	 * listAdapterOils.
	 */
	private void loadOilsNotes() {

		    //See if the save file exists (indicating that we have saved our ArrayList)

				File file = getBaseContext().getFileStreamPath(oilsfname);
				if(file.exists()){
					    	String filepath = file.toString();
						try {
							ObjectInput ois = new ObjectInputStream(new FileInputStream(filepath));
							try {
								oils_notes = (ArrayList<Notes>) ois.readObject();
							} finally {
								ois.close();
							}
						    listAdapterOils = new NotesArrayAdapter(this, oils_notes);
						} catch (IOException e) {
							e.printStackTrace();
							Log.e(LOG_TAG, "loadOilsNotes failed");
						} catch (ClassNotFoundException e) {
							Log.e(LOG_TAG, "loadOilsNotes - Class Not Found");
							e.printStackTrace();
						}
					    
				}

	}

	/**
	 * Same steps as loadGuideNotes for the blends category, using the blend_notes file,
	 * blends_notes and listAdapterBlends.
	 */
	private void loadBlendsNotes() {

		    //See if the save file exists (indicating that we have saved our ArrayList)

				File file = getBaseContext().getFileStreamPath(blendsfname);
				if(file.exists()){
					    	String filepath = file.toString();
						try {
							ObjectInput ois = new ObjectInputStream(new FileInputStream(filepath));
							try {
								blends_notes = (ArrayList<Notes>) ois.readObject();
							} finally {
								ois.close();
							}
						    listAdapterBlends = new NotesArrayAdapter(this, blends_notes);
						} catch (IOException e) {
							e.printStackTrace();
							Log.e(LOG_TAG, "loadBlendsNotes failed");
						} catch (ClassNotFoundException e) {
							Log.e(LOG_TAG, "loadBlendsNotes - Class Not Found");
							e.printStackTrace();
						}
					    
				}

	}
	  
	/**
	 * Sorts in place, so the adapter built over guide_notes sees the new order; the three methods
	 * below do the same for their own lists.
	 */
	private void sortGuideNotes() {
		Collections.sort(guide_notes,new Notes.CompareNoteTitle());  // sort list by title
	}
	
	private void sortAppNotes() {
		Collections.sort(apply_notes,new Notes.CompareNoteTitle());  // sort list by title
	}

	private void sortOilsNotes() {
		Collections.sort(oils_notes,new Notes.CompareNoteTitle());  // sort list by title
	}

	private void sortBlendsNotes() {
		Collections.sort(blends_notes,new Notes.CompareNoteTitle());  // sort list by title
	}

	/**
	 * Serializes the whole guide list over its file each time. Every Notes object in it, and
	 * everything it references, must be Serializable, or writeObject throws
	 * NotSerializableException, which the IOException catch below logs.
	 */
	private void saveGuideNotes()
	{
		// private file on internal storage, readable only by this application
		  try{
			  // MODE_PRIVATE replaces any existing file rather than appending to it, so the file
			  // holds only the latest list.
			  FileOutputStream fos = openFileOutput(guidefname, Context.MODE_PRIVATE);
			  ObjectOutputStream os = new ObjectOutputStream(fos);
			  try {
			  	os.writeObject(this.guide_notes);
			  } finally {
			  	// Closing the ObjectOutputStream flushes its buffered data and also closes fos.
			  	os.close();
			  }
			  }catch(FileNotFoundException e){
				  Log.e(LOG_TAG, "saveGuideNotes file not found!!");
				  e.printStackTrace();
			  }catch(IOException e){
				  Log.e(LOG_TAG, "saveGuideNotes openFileOutput failed"); 
				  e.printStackTrace();
			  }
		}
	
	/**
	 * Same as saveGuideNotes for apply_notes and the app_notes file.
	 */
	private void saveApplyNotes()
	{
		// private file on internal storage, readable only by this application
		  try{
			  FileOutputStream fos = openFileOutput(applyfname, Context.MODE_PRIVATE);
			  ObjectOutputStream os = new ObjectOutputStream(fos);
			  try {
			  	os.writeObject(this.apply_notes);
			  } finally {
			  	os.close();
			  }
			  }catch(FileNotFoundException e){
				  Log.e(LOG_TAG, "saveAppNotes file not found!!");
				  e.printStackTrace();
			  }catch(IOException e){
				  Log.e(LOG_TAG, "saveAppNotes openFileOutput failed"); 
				  e.printStackTrace();
			  }
		}
	
	/**
	 * Same as saveGuideNotes for oils_notes and the oil_notes file.
	 */
	private void saveOilsNotes()
	{
		// private file on internal storage, readable only by this application
		  try{
			  FileOutputStream fos = openFileOutput(oilsfname, Context.MODE_PRIVATE);
			  ObjectOutputStream os = new ObjectOutputStream(fos);
			  try {
			  	os.writeObject(this.oils_notes);
			  } finally {
			  	os.close();
			  }
			  }catch(FileNotFoundException e){
				  Log.e(LOG_TAG, "saveOilNotes file not found!!");
				  e.printStackTrace();
			  }catch(IOException e){
				  Log.e(LOG_TAG, "saveOilNotes openFileOutput failed"); 
				  e.printStackTrace();
			  }
		}
	
	/**
	 * Same as saveGuideNotes for blends_notes and the blend_notes file.
	 */
	private void saveBlendsNotes()
	{
		// private file on internal storage, readable only by this application
		  try{
			  FileOutputStream fos = openFileOutput(blendsfname, Context.MODE_PRIVATE);
			  ObjectOutputStream os = new ObjectOutputStream(fos);
			  try {
			  	os.writeObject(this.blends_notes);
			  } finally {
			  	os.close();
			  }
			  }catch(FileNotFoundException e){
				  Log.e(LOG_TAG, "saveBlendNotes file not found!!");
				  e.printStackTrace();
			  }catch(IOException e){
				  Log.e(LOG_TAG, "saveBlendNotes openFileOutput failed"); 
				  e.printStackTrace();
			  }
		}
	
	  

	/**
	 * Draws each note as two text lines, its name and its note text. The list passed in is the
	 * screen's own list, so removals there show up once notifyDataSetChanged is called.
	 */
	private static class NotesArrayAdapter extends ArrayAdapter<Notes> {
		  private LayoutInflater inflater;
		   	  
		  public NotesArrayAdapter(Context context, List<Notes> theList) {
		  // The layout and text view id given here are what the default ArrayAdapter view would
		  // use; getView below replaces that with its own two-view row.
		  super(context, R.layout.simplerow4, R.id.rowTextView, theList);
		  // Cache the LayoutInflate to avoid asking for a new one each time.
		  inflater = LayoutInflater.from(context);
		}  
		  
		/**
		 * Builds or reuses a row. A new row is inflated once and its two TextViews are stored in a
		 * NotesViewHolder tag, so recycled rows skip findViewById; either way, both views then get
		 * the current note's text.
		 */
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	      // Note shown in this row
	      Notes item = getItem(position);
	      TextView nameView;
	      TextView noteView;
	      
	      // Check if a view has already been created, if so reuse it
	      if (convertView == null) {

	        // inflate a new view and setup the view holder for future use
	        convertView = inflater.inflate(R.layout.simplerow4, parent, false);
	        // Either TextView is null if the row layout lacks that id; the null checks below then
	        // skip setting it.
	        nameView = (TextView) convertView.findViewById(R.id.rowNameView);
	        noteView = (TextView) convertView.findViewById(R.id.rowNoteView);

	        // Use a viewHolder to cache various views on the row
	        NotesViewHolder viewHolder = new NotesViewHolder(nameView, noteView);

	        // cache the viewHolder object inside the fresh view
	        convertView.setTag(viewHolder);

	      } else {

	        // View is being recycled, retrieve the viewHolder object from tag
	        NotesViewHolder viewHolder = (NotesViewHolder) convertView.getTag();

	        // Get the views from the view holder
	        nameView = viewHolder.getNameView();
	        noteView = viewHolder.getNoteView();
	      }


	      // now set the views
	      if (nameView != null) {
	        nameView.setText(item.name);
	      }
	      if (noteView != null) {
	        noteView.setText(item.note);
	      }

	    
	      // return the view to be shown
	      return convertView;
	      }
	 	}
    
    /**
     * Holds the two TextViews of one row, so a recycled row can be refilled without searching its
     * view tree again.
     */
    private static class NotesViewHolder {

        private TextView nameView, noteView;

        public NotesViewHolder(TextView nameView, TextView noteView) {
        	this.nameView = nameView;
            this.noteView = noteView;
          }

        /**
         * @return the nameView
         */
        public TextView getNameView() {
          return nameView;
        }

        /**
         * @return the noteView
         */
        public TextView getNoteView() {
          return noteView;
        }

      }
 }  // end class
