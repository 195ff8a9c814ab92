/*
 * Shows a searchable list of guide topics read from the "Guide.xml" asset, with an alphabetical
 * side index for jumping through the list. loadGuideList fills itemArray, and setData copies it
 * into an adapter plus the parallel lists mAllData and mAllLinks. Typing in the search field
 * rebuilds the adapter from those lists, and clearing the field restores the full list. The first
 * window focus builds the side index from itemArray. Side-index touches and scrolls set the static
 * sideIndexX/sideIndexY, and displayListItem turns that Y into a list position. Tapping a row
 * opens DetailsScreen with the topic's title and link.
 */
package com.brarelix.refguide4eo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GuideList extends WindowSample implements View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener{  
    private GestureDetector mGestureDetector;
    /**
     * One entry per run of names sharing a first letter, each an Object[] of {letter, first
     * position, last position}, built by createIndex.
     */
    private ArrayList<Object[]> indexList = null;
    private int indexListSize;
    /**
     * Static, so all instances share the last touch position on the side index; touches and
     * scrolls both write it before displayListItem reads it.
     */
    private static float sideIndexX;
	private static float sideIndexY;
	private LinearLayout sideIndex;
	/**
	 * Read once, on the first window focus, because the layout has no height during onCreate.
	 */
	private int sideIndexHeight;
	/**
	 * Stays 0 until the first window focus, so until then every touch is passed to the gesture
	 * detector.
	 */
	private float side_index_xpos = 0;
    private Button btnCancel;
    private EditText mtxt;
    private ListView mListView;
    private SimpleSearchAdapter mAdapter;
    /**
     * Filled by parseXML; setData and createIndex both iterate it.
     */
    private Guide[] itemArray;
    /**
     * Full topic names and links kept index-aligned, so search filtering and the "id" extra both
     * work from the unfiltered list.
     */
    private ArrayList<String> mAllData,mAllLinks;
    /**
     * Makes the side-index setup in onWindowFocusChanged run only on the first focus change.
     */
    private boolean justOnce = false;

	@Override
	public void onCreate(Bundle inState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(inState);
        mMenuDrawer.setContentView(R.layout.guide_list);
        
        // Must run before setData, which reads itemArray.
        loadGuideList();
        sideIndex = (LinearLayout) findViewById(R.id.sideIndex); 
        mListView = (ListView) findViewById(R.id.ListView01);
        mAdapter = new SimpleSearchAdapter(this);
        mtxt = (EditText) findViewById(R.id.searchtext);
        mtxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	@Override
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {      
        	    return false;
        	}});
        
        mtxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
  
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
  
            @Override
            public void afterTextChanged(Editable s) {   
                // Any non-empty text filters the list; an empty field, including after a clear,
                // rebuilds the full list.
                if (mtxt.getText().length() != 0) {
                    setSearchResult(mtxt.getText().toString());
                }
                else {
                	setData();
                }
            }
        });
        
        mtxt.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.cancelbtn);
        btnCancel.setOnClickListener(this);
        setData();

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Receives only the touches that dispatchTouchEvent passes on, which are right of the
        // list.
        this.mGestureDetector = new GestureDetector(this, new SideIndexGestureListener());
    
        final ImageButton menu = (ImageButton)findViewById(R.id.MenuButton);
        menu.setOnTouchListener(new ButtonHighlightListener(menu));
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(GuideList.this, HomeScreen.class));
				finish();
			}
		});		
	}
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	startActivity(new Intent(this, HomeScreen.class));
    	finish();
    }

	@Override
	protected void onDestroy() {
    	super.onDestroy();
    	mAllData = null;
		mAllLinks = null;
		mAdapter = null;
		System.gc();
    }
	
    /**
     * Rebuilds both full lists and a new adapter from itemArray on every call, so repeated calls
     * do not add duplicates.
     */
    public void setData() {
    	mAllData = new ArrayList<String>();
    	mAllLinks = new ArrayList<String>();
    	mAdapter = new SimpleSearchAdapter(this);

    	for (int i = 0; i < itemArray.length; i++) {
    		mAdapter.addItem(itemArray[i].name);
    		mAdapter.addIcon(itemArray[i].icon);
    		mAdapter.addLink(itemArray[i].link);
    		mAllData.add(itemArray[i].name);
    		mAllLinks.add(itemArray[i].link);
    	}
    	
    	mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setBackgroundColor(Color.WHITE);
    }

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Clearing the text in either case fires afterTextChanged, which calls setData and
		// restores the full list.
		switch (v.getId()){

		case R.id.searchtext:
			mtxt.setText("");
			// The side index maps positions in the full list, so it is hidden while searching.
			sideIndex.setVisibility(View.GONE);
			break;
		case R.id.cancelbtn:
			mtxt.setText("");
			sideIndex.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mtxt.getWindowToken(), 0);
			break;
		default:
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
		// Position refers to the adapter currently shown, which may be a filtered one.
		String title = mAdapter.getItem(position);
		String link = mAdapter.getLink(position);
		Intent intent = new Intent(view.getContext(), DetailsScreen.class);
		intent.putExtra("title", title);
		intent.putExtra("url", link);
		intent.putExtra("color", 1);
		// The topic's index in the full list, which a search does not change.
		intent.putExtra("id", mAllData.indexOf(title));
		
	    startActivity(intent);
	}
	
	/**
	 * Builds a new adapter from mAllData rather than filtering the current one, so each keystroke
	 * searches the whole list; a keyword of "lav" keeps "Lavender" with its link.
	 */
	private void setSearchResult(String keyword) {
		mAdapter = new SimpleSearchAdapter(this);
		for (int i = 0; i < mAllData.size(); i++){
			String name = mAllData.get(i);
			if (name.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase())) {
				mAdapter.addItem(name);			
				mAdapter.addLink(mAllLinks.get(i));			
			}
		}
		mListView.setAdapter(mAdapter);		
	}
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	super.dispatchTouchEvent(ev);
		if (!mMenuDrawer.isMenuVisible()) {
	        final float xPos = ev.getX();
	        if (xPos >= side_index_xpos) {
	        	this.mGestureDetector.onTouchEvent(ev);	        	
			}
		}
        // Always returns false, whatever the views or the gesture detector did.
        return false;
    }
    
    /**
     * Holds one parsed topic; parseXML never sets icon, so it stays null.
     */
    private class Guide {
    	private String name;
    	private String icon;
    	private String link;
    	
    	public Guide() {
    	}
    }
    
	/**
	 * Keeps three lists that are indexed by row position, and getView reads mLink at the same
	 * position as mData, so each addItem needs a matching addLink.
	 */
	public class SimpleSearchAdapter extends BaseAdapter {
		private ArrayList<String> mData = new ArrayList<String>();
		private ArrayList<String> mIcon = new ArrayList<String>();
		private ArrayList<String> mLink = new ArrayList<String>();
		private LayoutInflater mInflater;
		Context context;

		public SimpleSearchAdapter(Activity activity) {
			mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = activity;
		}

		/**
		 * Each add calls notifyDataSetChanged, so the list view refreshes after every single
		 * addition.
		 */
		public void addItem(final String item) {
			mData.add(item);
			notifyDataSetChanged();
		}

		public void addIcon(final String item) {
			mIcon.add(item);
			notifyDataSetChanged();
		}
		
		public void addLink(final String item) {
			mLink.add(item);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public String getItem(int position) {
			return mData.get(position);
		}
		
		public String getIcon(int position) {
			return mIcon.get(position);
		}
		
		public String getLink(int position) {
			return mLink.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			public TextView textName;
			public TextView textLink;
		}

		/**
		 * Reuses convertView's ViewHolder when a recycled row is passed in.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.guide_row, parent, false);
				holder.textName = (TextView) convertView.findViewById(R.id.textView);
				holder.textLink = (TextView) convertView.findViewById(R.id.textView);
      		    convertView.setTag(holder);              		    
            } else {
            	holder = (ViewHolder) convertView.getTag();
            }
			// Both holder fields point at the same TextView, so the name set below replaces this
			// link and the row shows the name.
			String link = mLink.get(position);
			holder.textLink.setText(link);
            
			String name = mData.get(position);
			holder.textName.setText(name);
            
			return convertView;
		}
	}
	
	/**
	 * Groups consecutive names by their upper-cased first letter, so unsorted names can give one
	 * letter several entries. Returns null when there are no items.
	 */
	private ArrayList<Object[]> createIndex(){  
        String tmpLetter = "";  
        int tmpPos = 0;  
        Object[] tmpIndexItem = null;             
        ArrayList<Object[]> tmpIndexList = new ArrayList<Object[]>();
        if (itemArray == null) {
            return null;
        } 
        final int len = itemArray.length;
        if (len < 1){
        	return null;
        }
        
        for (int j = 0; j < len; j++) {
            // Each name needs at least one character for substring(0, 1).
            String currentLetter = itemArray[j].name.toUpperCase().substring(0, 1);             
            if (!currentLetter.equals(tmpLetter)) {  
                tmpIndexItem = new Object[3];
                tmpIndexItem[0] = tmpLetter;
                // tmpPos holds the start of the current run plus one. For "Apple", "Anise",
                // "Basil", the change to "B" at j=2 records {"A", 0, 1}.
                tmpIndexItem[1] = tmpPos - 1;
                tmpIndexItem[2] = j - 1;
                tmpLetter = currentLetter;
                tmpPos = j + 1;
             
                tmpIndexList.add(tmpIndexItem);  
            }  
        }           
         
        // The loop only closes a run when the letter changes, so the last run, {"B", 2, 2} in the
        // example, is added here.
        tmpIndexItem = new Object[3];
        tmpIndexItem[0] = tmpLetter;
        tmpIndexItem[1] = tmpPos-1;  
        tmpIndexItem[2] = itemArray.length-1;
        tmpIndexList.add(tmpIndexItem);

        // the first entry belongs to the empty starting letter
        if (tmpIndexList != null && tmpIndexList.size() > 0)
            tmpIndexList.remove(0);
        
        return tmpIndexList;  
    }  
	
	/**
	 * Drags on the side index go through here, so sliding a finger keeps moving the selection.
	 */
	class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// The distances are the previous position minus the new one, so subtracting them
			// tracks the finger's current position.
			GuideList.sideIndexX = GuideList.sideIndexX - distanceX;
			GuideList.sideIndexY = GuideList.sideIndexY - distanceY;

			if (GuideList.sideIndexX >= 0 && GuideList.sideIndexY >= 0) {
				displayListItem();
			} 
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}
  
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	if (this.justOnce != true) {
			this.justOnce = true;
			this.sideIndexHeight = this.sideIndex.getHeight();
			this.sideIndex.removeAllViews();
			this.indexList = createIndex();
			if(indexList != null) {
				indexListSize = indexList.size();
    	        // Allows one label per 20 pixels; a 400-pixel index gives 20 slots.
    	        int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);  
    	        if (indexMaxSize < 1)
    	            indexMaxSize = 1;
    	        int tmpIndexListSize = indexListSize;
    	        // Halves the label count until it fits. With 26 letters and 20 slots this gives
    	        // 13.
    	        while (tmpIndexListSize > indexMaxSize) {  
    	            tmpIndexListSize = tmpIndexListSize / 2;  
    	        }
    	        if (tmpIndexListSize < 1)  
    	            tmpIndexListSize = 1;
    	        // Integer division before widening: 26 / 13 gives a step of 2, so the letters at
    	        // indexes 0, 2, 4 and so on get labels.
    	        double delta = indexListSize / tmpIndexListSize;					
    	        double i = 1.0;  
	        
    	        while (i <= indexListSize) {
    	            String tmpLetter = indexList.get((int) i - 1)[0].toString();  
    	            TextView tmpTV = new TextView(this);
    	            tmpTV.setText(tmpLetter);
    	            tmpTV.setTextColor(Color.DKGRAY);
    	            tmpTV.setGravity(Gravity.CENTER);  
    	            tmpTV.setTextSize(12);
    	            
    	            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    	            tmpTV.setLayoutParams(params);
    	            
    	            sideIndex.addView(tmpTV);
    	            i = i + delta;  
    	        } 
    	       
    	        // A touch anywhere in the strip jumps the list; returning false lets the gesture
    	        // detector also see the event.
    	        sideIndex.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						GuideList.sideIndexX = event.getX();
						GuideList.sideIndexY = event.getY();
						displayListItem();
						return false;
					}
				});
				//The side_index_xpos will be set here and not in the constructor.
				side_index_xpos  = mListView.getWidth() + mListView.getPaddingLeft();	
			}
    	}
    }
  
    /**
     * indexListSize is at least 1 here, because createIndex always keeps the final run.
     */
    public void displayListItem() {  
       double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;
       // The index entry is chosen by dividing the strip evenly: height 400 with 26 entries gives
       // about 15.38 px each, so Y=100 selects entry 6, which starts at pixel 92.
       int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
       int minPosition = (int) (itemPosition * pixelPerIndexItem);
       final int len = indexList.size();

       // These checks keep itemPosition at most the last entry when Y is at or past the bottom of
       // the strip.
       if (itemPosition > len) { 
    	   itemPosition = len - 1;
       }
       if (itemPosition > indexListSize-1){
           itemPosition = indexListSize-1;
       }
       
       Object[] indexItem = indexList.get(itemPosition);           
       int indexMin = Integer.parseInt(indexItem[1].toString());
       // At least 1, so a letter with a single item does not divide by zero.
       int indexDelta = Math.max(1, Integer.parseInt(indexItem[2].toString()) - indexMin);
       double pixelPerSubitem = pixelPerIndexItem / indexDelta; 
       // Places the item proportionally within the letter's band: with min 40, max 50 and Y=100 in
       // a band starting at 92, this gives 40 + 8 / 1.538 ≈ 45.
       int subitemPosition = (int) (indexMin + (sideIndexY - minPosition) / pixelPerSubitem);  
       mListView.setSelection(subitemPosition);  
    }  
    
	/**
	 * Returns null if the asset cannot be opened.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String strName) {
		AssetManager assets = context.getAssets();
		Bitmap bitmap = null;
        try{
			InputStream istr = assets.open(strName);
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
		}
		return bitmap;
	}
	
	/**
	 * Exceptions are only printed, so a missing or malformed asset leaves itemArray unset.
	 */
	private void loadGuideList() {
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();

			// fetch the local xml into an inputstream
			InputStream in_s = getApplicationContext().getAssets().open("Guide.xml");
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in_s, null);

			parseXML(parser);
			in_s.close();

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// parse the local xml file to get the topic names
	private void parseXML(XmlPullParser parser) throws XmlPullParserException, IOException {
		ArrayList<Guide> topics = null;
		int eventType = parser.getEventType();
		Guide currentTopic = null;
		int len;

		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = null;
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				topics = new ArrayList<Guide>();
				break;
			case XmlPullParser.START_TAG:
				name = parser.getName();
				// A "topic" start tag begins a new Guide; "name" and "link" tags are read only
				// after some topic has started.
				if (name.equalsIgnoreCase("topic")) {
					currentTopic = new Guide();
				}
				else if (currentTopic != null) {
					if (name.equalsIgnoreCase("name")) {
						currentTopic.name = parser.nextText();
					}
					else if (name.equalsIgnoreCase("link")) {
						currentTopic.link = parser.nextText();
					}
				}
				break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				// A topic is stored only at its end tag, so an unclosed topic is left out.
				if (name.equalsIgnoreCase("topic") && currentTopic != null) {
					topics.add(currentTopic);
				}
			}
			eventType = parser.next();
		}
		len = topics.size();
		itemArray = new Guide[len];

		// Copies only name and link into fresh Guide objects, in document order.
		for (int i = 0; i < len; i++) {
			itemArray[i] = new Guide();
			itemArray[i].name = topics.get(i).name;
			itemArray[i].link = topics.get(i).link;
		}
	}
}
