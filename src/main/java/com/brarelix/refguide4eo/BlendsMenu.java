/*
 * Loads blend topics from the Blends.xml asset into itemArray, lists them with an editable caption
 * and a colour swatch per row, and adds an alphabetical side index for fast scrolling. onCreate
 * parses the XML before building the adapter, because MyAdapter copies itemArray when constructed.
 * The index is built once in onWindowFocusChanged, when the bar's height is known, from the letter
 * groups made by createIndex. Touches on the bar, direct or scrolled via dispatchTouchEvent and
 * the gesture detector, update sideIndexX/Y and call displayListItem to jump the list. Tapping a
 * row opens DetailsScreen with that blend's name and link.
 */
package com.brarelix.refguide4eo;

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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BlendsMenu extends WindowSample {

    private ListView listView;
    private Blends[] itemArray;
    private MyAdapter listAdapter;
    static Context context;
    /**
     * Number of letter groups in indexList; displayListItem divides the bar height by it.
     */
    private int indexListSize;
    private LinearLayout sideIndex;
    private GestureDetector mGestureDetector;
    /**
     * Bar height in pixels, captured once layout has run; it is zero until onWindowFocusChanged
     * sets it.
     */
    private int sideIndexHeight;
    /**
     * Last touch point on the side index, set by the bar's touch listener and shifted by each
     * scroll step in SideIndexGestureListener.
     */
    private static float sideIndexX;
    private static float sideIndexY;
    /**
     * Each entry is {first letter, first item index, last item index} for one run of items sharing
     * a first letter.
     */
    private ArrayList<Object[]> indexList = null;
    /**
     * Left edge of the side index bar; touches at or to the right of it go to the gesture
     * detector. It stays 0 until the index is built.
     */
    private float side_index_xpos = 0;
    /**
     * Guards the one-time index build, since focus changes can happen many times.
     */
    private boolean justOnce = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        mMenuDrawer.setContentView(R.layout.blends_menu);
        context = this;

        // Must come before MyAdapter is constructed, because the adapter reads itemArray.
        loadBlendsList();

        sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
        listView  = (ListView) findViewById(R.id.listview);

        // Lets the EditText inside each row take focus, which the caption editing in MyAdapter
        // depends on.
        listView.setItemsCanFocus(true);
        listAdapter = new MyAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                Intent intent = new Intent(view.getContext(), DetailsScreen.class);
                Bundle myData = new Bundle();
                // The title is read from itemArray, so a caption edited in the row is the title
                // DetailsScreen receives.
                myData.putString("title", itemArray[position].name);
                myData.putString("url", itemArray[position].link);
                myData.putInt("color", 4);
                myData.putInt("id", position);
                intent.putExtras(myData);
                startActivity(intent);
            }
        });

        // Receives only the touches that dispatchTouchEvent routes to it from over the side index.
        mGestureDetector = new GestureDetector(this, new SideIndexGestureListener());

        ImageButton menu = (ImageButton) findViewById(R.id.MenuButton);
        menu.setOnTouchListener(new ButtonHighlightListener(menu));
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BlendsMenu.this, HomeScreen.class));
                finish();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs once; view sizes are known only after layout, which has happened by the time the
        // window gains focus.
        if (!justOnce) {
            justOnce = true;

            sideIndexHeight = sideIndex.getHeight(); // get max index bar height
            sideIndex.removeAllViews();

            indexList = createIndex();

            if (indexList != null) {
                indexListSize = indexList.size();

                // Allows one label per 20 pixels of bar height, with a minimum of one.
                int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);
                if (indexMaxSize < 1) {
                    indexMaxSize = 1;
                }

                // reduce size until it fits on screen
                int tmpIndexListSize = indexListSize;
                // Halves until the label count fits; e.g. 26 groups on a 400-pixel bar give a
                // limit of 20, so 26 becomes 13, delta is 26/13 = 2, and the loop below adds the
                // letters of groups 1, 3, 5 and so on up to 25, thirteen labels.
                while (tmpIndexListSize > indexMaxSize) {
                    tmpIndexListSize = tmpIndexListSize / 2;
                }
                if (tmpIndexListSize < 1) {
                    tmpIndexListSize = 1;
                }

                double delta = indexListSize / tmpIndexListSize;
                double indexPosition = 1;

                String tmpLetter;
                while ( indexPosition <= indexListSize ) {

                    // indexPosition counts from 1, hence the -1 when reading the list.
                    tmpLetter = indexList.get((int) indexPosition-1)[0].toString();

                    TextView tmpTV = new TextView(this);
                    tmpTV.setText(tmpLetter);
                    tmpTV.setTextColor(Color.DKGRAY);
                    tmpTV.setGravity(Gravity.CENTER);
                    tmpTV.setTextSize(12);

                    // Equal weight 1 spreads the labels evenly down the bar's height.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    tmpTV.setLayoutParams(params);

                    sideIndex.addView(tmpTV);
                    indexPosition += delta;
                }

                // A direct touch sets the point that later onScroll calls shift, and jumps the
                // list at once.
                sideIndex.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        sideIndexX = event.getX();
                        sideIndexY = event.getY();
                        displayListItem();
                        return false;
                    }
                });

                // set side index bar x start position
                side_index_xpos = listView.getWidth() + listView.getPaddingLeft();
            }
        }
    }

    // Passes touches over the side index bar on to the gesture detector
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is dispatched normally first, so the list and the drawer keep getting their
        // touches; the detector only sees the same events in addition.
        super.dispatchTouchEvent(ev);

        // While the drawer menu is open, the index bar gets no touches.
        if (!mMenuDrawer.isMenuVisible()) {
            float swipeCurPos = ev.getX();

            if (swipeCurPos >= side_index_xpos) {
                // Touch is over the index bar, so process the index bar gestures
                mGestureDetector.onTouchEvent(ev);
            }
        }

        return false;
    }

    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX/Y are the previous position minus the current one, so subtracting moves
            // the stored point with the finger; e.g. Y 100 with distanceY -15 becomes 115.
            sideIndexX -= distanceX;
            sideIndexY -= distanceY;
            // Points dragged above or left of the bar's origin do not move the list.
            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Starts a new group whenever an item's upper-cased first letter differs from the previous
     * item's, so a letter forms one group only if its items are adjacent. Example: Abundance,
     * Aroma, Citrus add {"", -1, -1} at j=0, {A, 0, 1} at j=2 and, after the loop, {C, 2, 2}; the
     * first entry is then dropped. Returns null when itemArray is null or empty.
     */
    private ArrayList<Object[]> createIndex() {

        ArrayList<Object[]> tmpIndexList = new ArrayList<>();

        Object[] tmpIndexItem = null;

        int tmpPos = 0;
        String tmpLetter = "";
        String currentLetter;

        if (itemArray == null) {
            tmpIndexList = null;
        }
        else {
            int len = itemArray.length;

            if (len < 1) {
                tmpIndexList = null;
            }
            else {
                for (int j=0; j<len; j++) {

                    currentLetter = itemArray[j].name.toUpperCase().substring(0, 1);

                    if (currentLetter.compareTo(tmpLetter) != 0) {

                        tmpIndexItem = new Object[3];
                        tmpIndexItem[0] = tmpLetter;
                        // tmpPos holds the group's first index plus one, hence the -1.
                        tmpIndexItem[1] = tmpPos-1;
                        tmpIndexItem[2] = j-1;

                        tmpLetter = currentLetter;
                        tmpPos = j+1;

                        tmpIndexList.add(tmpIndexItem);
                    }
                }

                // The last group is closed here because no later letter change will add it.
                tmpIndexItem = new Object[3];
                tmpIndexItem[0] = tmpLetter;
                tmpIndexItem[1] = tmpPos-1;
                tmpIndexItem[2] = itemArray.length-1;

                tmpIndexList.add(tmpIndexItem);

                if (tmpIndexList != null && tmpIndexList.size() > 0) {
                    tmpIndexList.remove(0); // drop the leading entry for the empty start letter
                }
            }
        }

        return tmpIndexList;
    }

    /**
     * Maps sideIndexY to a row in two steps: the letter group the height falls in, then a
     * proportional row inside that group.
     */
    public void displayListItem() {

        // Example: a 400-pixel bar with 20 groups gives 20 pixels per group; Y 130 picks group 6,
        // which starts at pixel 120.
        double pixelPerIndexItem = (double) sideIndexHeight / (indexListSize);
        int itemPosition = (int) ((sideIndexY / pixelPerIndexItem));

        int minPosition = (int) (itemPosition * pixelPerIndexItem);

        int len = indexList.size();

        // A touch below the last group's band is clamped to the last group.
        if (itemPosition > len) {
            itemPosition = len - 1;
        }

        if (itemPosition > indexListSize-1) {
            itemPosition = indexListSize-1;
        }

        Object[] indexItem = indexList.get(itemPosition);
        int indexMin = Integer.parseInt(indexItem[1].toString());

        int indexDelta = Integer.parseInt(indexItem[2].toString()) - indexMin;

        // A one-item group has delta 0, raised to 1 so the divisor below is never zero.
        if (indexDelta < 1) {
            indexDelta = 1;
        }

        double pixelPerSubitem = pixelPerIndexItem / indexDelta;
        // Continuing the example, group 6 spanning rows 40 to 44 gives delta 4 and 5 pixels per
        // row; Y 130 is 10 pixels in, so row 40 + 2 = 42 is selected.
        int subitemPosition = (int) (indexMin +  ((sideIndexY - minPosition)/pixelPerSubitem ));

        listView.setSelection(subitemPosition);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, HomeScreen.class));
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Decodes an image asset by name; returns null if the asset cannot be opened or read, or if
     * BitmapFactory cannot decode it.
     */
    public static Bitmap getBitmapFromAsset(Context context, String strName) {

        AssetManager assetManager = context.getAssets();
        InputStream istr;

        Bitmap bitmap = null;

        try {
            istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        }
        catch (IOException ignored) {
        }

        return bitmap;
    }

    /**
     * One parsed topic; color holds the text of the topic's icon element, which MyAdapter reads as
     * a hex colour.
     */
    private class Blends {
        public String name;
        public String link;
        private String color;

        /**
         * Used by parseXML, which fills the fields one by one as child tags arrive.
         */
        public Blends() {
        }

        private Blends(String name, String link, String color) {
            this.name  = name;
            this.link  = link;
            this.color = color;
        }
    }

    /**
     * Holds MyListItem copies of itemArray's names and colours taken at construction; when a
     * caption is edited both copies are updated.
     */
    public class MyAdapter extends BaseAdapter {

        public ArrayList<MyListItem> myItems = new ArrayList<>();

        private LayoutInflater mInflater;

        public MyAdapter() {
            mInflater = (LayoutInflater) BlendsMenu.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int count = itemArray.length;

            for (int i = 0; i < count; i++) {
                MyListItem listItem = new MyListItem();
                listItem.name = itemArray[i].name;
                listItem.color = itemArray[i].color;
                myItems.add(listItem);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return myItems.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself; the click handler reads itemArray directly and does not
            // use this.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.blends_row, parent, false);

                holder.caption = (EditText) convertView.findViewById(R.id.editText);
                holder.title   = (TextView) convertView.findViewById(R.id.txtTitle);
                holder.image   = (ImageView) convertView.findViewById(R.id.imageView);

                // The caption id is set again on every bind below, since a recycled view may have
                // served another row; the focus listener reads it back to find the item.
                holder.caption.setId(position);
                holder.title.setId(position);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(myItems.get(position).name);
            holder.caption.setText(myItems.get(position).name);
            holder.caption.setId(position);

            // Parsed as hex and narrowed to an ARGB int: FF336699 becomes opaque 0xFF336699, while
            // a six-digit 336699 has alpha 0 and shows transparent.
            long color =Long.parseLong(myItems.get(position).color, 16);
            holder.image.setBackgroundColor((int) color);

            // A new listener replaces the old one on each bind; on losing focus it writes the
            // edited text into both myItems and itemArray.
            holder.caption.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus) {
                        final int position = v.getId();
                        final EditText caption = (EditText) v;
                        myItems.get(position).name = caption.getText().toString();
                        itemArray[position].name = caption.getText().toString();
                    }
                }
            });

            return convertView;
        }
    }

    class MyListItem {
        String name;
        String color;
    }

    class ViewHolder {
        TextView title;
        EditText caption;
        ImageView image;
    }

    /**
     * Parse or read failures are printed and leave itemArray as it was.
     */
    private void loadBlendsList() {
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            InputStream in_s = getApplicationContext().getAssets().open("Blends.xml");

            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect it from the document.
            parser.setInput(in_s, null);

            parseXML(parser);
            in_s.close();

        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads topic elements with name, icon and link children; a topic is added at its closing tag,
     * tags before any topic are skipped, and the array keeps document order.
     */
    private void parseXML(XmlPullParser parser) throws XmlPullParserException,IOException
    {
        ArrayList<Blends> topics = null;

        int eventType = parser.getEventType();

        Blends currentTopic = null;

        while (eventType != XmlPullParser.END_DOCUMENT){

            String name;

            switch (eventType){

                case XmlPullParser.START_DOCUMENT:
                    topics = new ArrayList<>();
                    break;

                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("topic")){
                        currentTopic = new Blends();
                    }
                    else if (currentTopic != null){
                        if (name.equalsIgnoreCase("name")){
                            // nextText returns the element's text and moves the parser to its end
                            // tag.
                            currentTopic.name = parser.nextText();
                        }
                        else if (name.equalsIgnoreCase("icon")){
                            currentTopic.color = parser.nextText();
                        }
                        else if (name.equalsIgnoreCase("link")){
                            currentTopic.link = parser.nextText();
                        }
                    }

                    break;

                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("topic") && currentTopic != null){
                        topics.add(currentTopic);
                    }
                    break;

                default:

                    break;
            }

            eventType = parser.next();

        }

        // Copies the collected topics into a fresh itemArray through the three-argument
        // constructor.
        int len = topics.size();
        itemArray = new Blends[len];

        for (int i=0; i<len; i++) {
            itemArray[i] = new Blends(topics.get(i).name, topics.get(i).link, topics.get(i).color);
        }
    }
}
