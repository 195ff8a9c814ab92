/*
 * Loads oil entries from the Oils.xml asset into itemArray, shows them in a list with asset icons,
 * and opens DetailsScreen with an entry's name and link when it is tapped. A side index of first
 * letters is built once, on the first window focus change, because its height and the list width
 * are only known after layout. Touches on the index, and scrolls fed through dispatchTouchEvent,
 * update the shared static sideIndexX/sideIndexY, and displayListItem maps that Y onto indexList
 * to pick a list row. loadOilsList must run before the adapter is built, and createIndex reads the
 * same itemArray.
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
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class OilsMenu extends WindowSample {

	private ListView listView;

	private ArrayList<Object[]> indexList = null;
	private LinearLayout sideIndex;
	private static float sideIndexX;
	private static float sideIndexY;

	private int indexListSize;
	private int sideIndexHeight;
	private float side_index_xpos=0;
	private GestureDetector mGestureDetector;

	static Context context;

	private Oils[] itemArray;
	private AppAdapter listAdapter;
	private boolean justOnce = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is added, so this comes before
		// super.onCreate and the content view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		mMenuDrawer.setContentView(R.layout.oils_menu);

		context = this;

		// Fills itemArray, which the adapter below needs; if reading or parsing fails, itemArray
		// stays null.
		loadOilsList();

		sideIndex = (LinearLayout) findViewById(R.id.sideIndex);

		listView = (ListView) findViewById(R.id.listview);
		listView.setBackgroundColor(this.getResources().getColor(R.color.listview_background));

		listAdapter = new AppAdapter(context, R.layout.oils_row, itemArray);

		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				try {

					Intent intent = new Intent(view.getContext(), DetailsScreen.class);
					Bundle myData = new Bundle();
					// position indexes itemArray directly because the adapter is backed by that
					// same array.
					myData.putString("title", itemArray[position].name);
					myData.putString("url", itemArray[position].link);
					myData.putInt("color",3);
					myData.putInt("id", position);
					intent.putExtras(myData);

					startActivity(intent);

				} catch (Exception e) {

					// Any failure while building or starting the intent is shown to the user as a
					// long toast.
					Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});

		// initialize gesture detectors
		mGestureDetector = new GestureDetector(this,new SideIndexGestureListener());

		ImageButton menu = (ImageButton) findViewById(R.id.MenuButton);
		// The menu button returns to HomeScreen and finishes this activity rather than keeping it
		// on the back stack.
		menu.setOnTouchListener(new ButtonHighlightListener(menu));

		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(new Intent(OilsMenu.this, HomeScreen.class));
				finish();
			}
		});
	}


	/**
	* called when the window gains or loses focus;
	* builds the side index once, after the layout has been measured
	*/
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus); 

		// Focus changes repeat, and views have zero size during onCreate, so the index is built
		// only on the first call, after layout.
		if (!justOnce) {

			// capture height here once the layout has been measured
			justOnce = true;
			sideIndexHeight = sideIndex.getHeight();
			sideIndex.removeAllViews();
			indexList = createIndex();
			if (indexList != null){

				indexListSize = indexList.size();
				// Allows one label per 20 px. Example: height 400 gives 20 slots; 26 index entries
				// halve to 13, delta = 26/13 = 2 (integer division), so labels are drawn for
				// entries at c = 1, 3, …, 25.
				int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);
				indexMaxSize = indexMaxSize < 1 ? 1 : indexMaxSize;

				int tmpIndexListSize = indexListSize;
				while (tmpIndexListSize > indexMaxSize) {

					tmpIndexListSize /= 2;
				}
				// Keeps the divisor for delta at least 1 even when the index or list is very
				// small.
				tmpIndexListSize = tmpIndexListSize < 1 ? 1 : tmpIndexListSize;
				double delta = indexListSize / tmpIndexListSize;

				for (double c = 1; c <= indexListSize; c += delta) {

					String tmpLetter = indexList.get((int) c - 1)[0].toString();

					TextView tmpTV = new TextView(OilsMenu.this);
					tmpTV.setText(tmpLetter);
					tmpTV.setTextColor(Color.DKGRAY);
					tmpTV.setGravity(Gravity.CENTER);
					tmpTV.setTextSize(12);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					tmpTV.setLayoutParams(params);
					sideIndex.addView(tmpTV);
				}

				sideIndex.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						// Stores the touch point relative to the side index; the scroll listener
						// then moves it by each scroll distance. Returning false leaves the event
						// unconsumed.
						sideIndexX = event.getX();
						sideIndexY = event.getY();
						displayListItem();
						return false;
					}
				});

				// get the listview X-extent 
				side_index_xpos = listView.getWidth() + listView.getPaddingLeft();
			}
		}
	}


	@Override public boolean dispatchTouchEvent(MotionEvent me){

		// Every event still reaches the normal views first; this method always returns false,
		// whether or not the gesture detector sees the event.
		super.dispatchTouchEvent(me); // call superclass to perform regular dispatch

		// feed the side index gesture detector only while the side bar is closed
		if (!mMenuDrawer.isMenuVisible()) { // escape if Side Bar is out ....

			// within list view region
			if(me.getX() < side_index_xpos){
				return false;
			}
			mGestureDetector.onTouchEvent(me);
		}
		return false;
	}


	// == put side-index together ==
	private ArrayList<Object[]> createIndex() {

		// Each entry is {letter, first index, last index} over itemArray. Example with Anise,
		// Basil, Bay: the loop adds ["", -1, -1], then ["A", 0, 0], and the final entry is ["B",
		// 1, 2]. The leading "" entry is removed at the end.
		ArrayList<Object[]> tmpIndexList = new ArrayList<Object[]>();
		String tmpLetter = "";
		String currentLetter;
		Object[] tmpIndexItem = null;
		int tmpPos = 0;

		if (itemArray == null){
			return null;
		}

		int len = itemArray.length;
		if (len < 1){
			return null;
		}

		for (int j = 0; j < len; j++) {

			// get the upper-case first letter of the item name
			currentLetter = itemArray[j].name.toUpperCase().substring(0, 1);

			// if the current differs from the previous, we have a new
			// letter
			if (!currentLetter.equals(tmpLetter)) {

				// append the LetterIndexItem array to the sections
				// array
				tmpIndexItem = new Object[3];
				tmpIndexItem[0] = tmpLetter;
				tmpIndexItem[1] = tmpPos - 1;
				tmpIndexItem[2] = j - 1;
				tmpLetter = currentLetter;
				tmpPos = j + 1;

				tmpIndexList.add(tmpIndexItem);
			}
		}

		// add last item to list
		tmpIndexItem = new Object[3];
		tmpIndexItem[0] = tmpLetter;
		tmpIndexItem[1] = tmpPos - 1;
		tmpIndexItem[2] = itemArray.length - 1;
		tmpIndexList.add(tmpIndexItem);

		if (tmpIndexList != null && tmpIndexList.size() > 0) {
			tmpIndexList.remove(0);
		}

		return tmpIndexList;
	}


	// scroll the list to the item matching the touched side index position
	public void displayListItem() {

		// indexListSize counts every index entry, not only the drawn labels, so the full height is
		// shared by all letters.
		double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;

		// given the Y, what's the corresponding data item in the sections
		// list?
		int itemPosition = (int) (sideIndexY / pixelPerIndexItem);

		// get minimum position - initialize to first
		int minPosition = (int) (itemPosition * pixelPerIndexItem);

		int len = indexList.size();
		if (itemPosition > len) {
			itemPosition = len - 1;
		}
		if (itemPosition > indexListSize - 1) {
			itemPosition = indexListSize - 1;
		}

		Object[] indexItem = indexList.get(itemPosition);
		int indexMin = Integer.parseInt(indexItem[1].toString());
		int indexMax = Integer.parseInt(indexItem[2].toString());
		// A letter with a single item has min equal to max, so the span is raised to 1 before
		// dividing.
		int indexDelta = indexMax - indexMin < 1 ? 1 : indexMax - indexMin; // div by zero

		// given the position in the index, determine where the marker should be placed
		double pixelPerSubitem = pixelPerIndexItem / indexDelta;
		// Continuing the example with entry min 10 and max 14: delta 4, 5 px per item, so 10 +
		// (130 − 120) / 5 selects row 12.
		int subitemPosition = (int) (indexMin + ((sideIndexY - minPosition) / pixelPerSubitem));

		// set list view position
		listView.setSelection(subitemPosition);
	}


	/***  Return to the home screen on back press ***/

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		startActivity(new Intent(OilsMenu.this, HomeScreen.class));
		finish(); 
	}


	/**
	 * Returns null if the asset cannot be opened. getView calls this on every bind, so icons are
	 * decoded again each time a row is shown.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String strName)
	{
		AssetManager assetManager = context.getAssets();
		InputStream istr;
		Bitmap bitmap = null;
		try {
			istr = assetManager.open(strName);
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
			return null;
		}

		return bitmap;
	}


	private void loadOilsList() {
		try {
			XmlPullParserFactory pullParserFactory;
			try {

				pullParserFactory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = pullParserFactory.newPullParser();

				// itemArray is assigned only after a complete parse, so any exception leaves it
				// untouched.
				InputStream in_s = getApplicationContext().getAssets().open("Oils.xml");

				//turn off namespaces
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

				parser.setInput(in_s, null);

				parseXML(parser);
				in_s.close();

			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	private void parseXML(XmlPullParser parser) throws XmlPullParserException,IOException
	{
		ArrayList<Oils> topics = null;
		int eventType = parser.getEventType();
		Oils currentTopic = null;

		// topics is created at START_DOCUMENT. Each topic start tag begins a new Oils, and it is
		// added only when its end tag arrives. Child tags before the first topic are skipped.
		while (eventType != XmlPullParser.END_DOCUMENT){
			String name = null;
			switch (eventType){
			case XmlPullParser.START_DOCUMENT:
				topics = new ArrayList<Oils>();
				break;
			case XmlPullParser.START_TAG:
				name = parser.getName();
				if (name.equalsIgnoreCase("topic")){
					currentTopic = new Oils();
				} else if (currentTopic != null){
					if (name.equalsIgnoreCase("name")){
						// nextText leaves the parser on this field's end tag, and next() then
						// moves past it, so field end tags never reach the END_TAG case.
						currentTopic.name =  parser.nextText();
					} else if (name.equalsIgnoreCase("genus")){
						currentTopic.genus =  parser.nextText();
					} else if (name.equalsIgnoreCase("icon")){
						currentTopic.icon =  parser.nextText();
					} else if (name.equalsIgnoreCase("link")){
						currentTopic.link =  parser.nextText();
					}
				} 
				break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				if (name.equalsIgnoreCase("topic") && currentTopic != null){
					topics.add(currentTopic);
				}
			}
			eventType = parser.next();
		}

		int len = topics.size();

		itemArray = new Oils[len];

		for(int i=0; i<len; i++)
		{
			// File order is kept, with no sorting, so the side index follows the XML order.
			itemArray[i] = new Oils(topics.get(i).name, topics.get(i).genus, topics.get(i).link, topics.get(i).icon);
		}
	}


	private class Oils 
	{
		public String name;
		public String genus;
		public String link;
		/**
		 * Asset path of the row icon, passed to getBitmapFromAsset.
		 */
		private String icon;

		public Oils() {  };

		private Oils(String name, String genus, String link, String icon) 
		{
			this.name = name;
			this.genus = genus;
			this.link = link;
			this.icon = icon;
		}
	}


	private class AppAdapter extends ArrayAdapter<Oils> {

		Context context;
		int layoutResourceId;
		Oils[] data = null;

		public AppAdapter(Context context, int layoutResourceId, Oils[] data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;  // recycle functionality
			AppHolder holder = null;

			// A fresh row is inflated only when none is recycled; its child views are cached in an
			// AppHolder on the row tag so later binds skip findViewById.
			if(row == null)
			{
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new AppHolder();
				holder.txtTitle= (TextView)row.findViewById(R.id.txtTitle);
				holder.txtGenus= (TextView)row.findViewById(R.id.txtGenus);
				holder.ivIcon = (ImageView)row.findViewById(R.id.imageView);

				row.setTag(holder);
			}
			else
			{
				holder = (AppHolder)row.getTag();
			}

			final Oils oil = data[position];
			holder.txtTitle.setText(oil.name);
			holder.txtGenus.setText(oil.genus);

			Bitmap bm = getBitmapFromAsset(context, oil.icon);
			holder.ivIcon.setImageBitmap(bm);

			return row;
		}

		class AppHolder
		{
			ImageView ivIcon;
			TextView txtTitle;
			TextView txtGenus;
		}
	}


	class SideIndexGestureListener extends
	GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {

			// Scroll distances are the previous position minus the current one, so subtracting
			// them moves the stored point along with the finger.
			sideIndexX = sideIndexX - distanceX;
			sideIndexY = sideIndexY - distanceY;

			// Points above or left of the index start go negative and are ignored.
			if (sideIndexX >= 0 && sideIndexY >= 0) {

				displayListItem();
			}

			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}
}
