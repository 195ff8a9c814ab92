/*
 * Shows a fixed list of ten application topics, each with a title and an icon, in a ListView
 * inside the base class's menu drawer. The titles in itemArray and the page names in urls are
 * parallel arrays matched by position. A tap at position p sends entry p's title and page, the
 * color code 2 and p itself to DetailsScreen. The menu button and the back key both open
 * HomeScreen and finish this screen.
 */
package com.brarelix.refguide4eo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class ApplicationScreen extends WindowSample {

    private ListView listView;
    private Applications[] itemArray;
    private AppAdapter listAdapter;
    /**
     * Set to this activity in onCreate and handed to AppAdapter, which casts it to Activity to get
     * a layout inflater.
     */
    static Context context;

    /**
     * Asset page names, one per list row; entry i must stay in step with itemArray[i], because the
     * click handler indexes both arrays with the same position.
     */
    private String[] urls = {
            "methods.html",
            "vitaflex_hand_chart.html",
            "vitaflex_feet_chart.html",
            "auricular.html",
            "autonomic.html",
            "digestive.html",
            "nose_olfactory.html",
            "emotional.html",
            "emotional_release.html",
            "energy_centers.html"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title request has to come before any content is attached to the window, so it
        // precedes the drawer content setup below.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // findViewById below relies on this layout having been inflated into the drawer's content
        // area first.
        mMenuDrawer.setContentView(R.layout.application_screen);

        context = this;
        listView = (ListView) this.findViewById(R.id.listview);
        listView.setBackgroundColor(getResources().getColor(R.color.listview_background));

        itemArray = new Applications[10];

        itemArray[0] = new Applications("Methods of Application", R.drawable.app_1);
        itemArray[1] = new Applications("Vita Flex Hand Chart", R.drawable.app_9);
        itemArray[2] = new Applications("Vita Flex Feet Chart", R.drawable.app_10);
        itemArray[3] = new Applications("Auricular Internal Body Points", R.drawable.app_2);
        itemArray[4] = new Applications("Autonomic Nervous System", R.drawable.app_3);
        itemArray[5] = new Applications("Digestive Tract", R.drawable.app_4);
        itemArray[6] = new Applications("Nose and Olfactory System", R.drawable.app_5);
        itemArray[7] = new Applications("Auricular Emotional Therepy", R.drawable.app_6);
        itemArray[8] = new Applications("Emotional Release", R.drawable.app_7);
        itemArray[9] = new Applications("Energy Centers", R.drawable.app_8);

        listAdapter = new AppAdapter(context, R.layout.listview_row, itemArray);

        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Any exception while building or starting the intent, such as a position outside
                // urls, is shown as a long toast with its message.
                try {
                    Intent intent = new Intent(view.getContext(), DetailsScreen.class);
                    Bundle myData = new Bundle();
                    myData.putString("title", itemArray[position].title);
                    myData.putString("url", urls[position]);
                    myData.putInt("color", 2);
                    myData.putInt("id", position);
                    intent.putExtras(myData);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        ImageButton menu = (ImageButton) findViewById(R.id.MenuButton);
        // The highlight listener returns false from onTouch, so this click listener still fires
        // after the tint.
        menu.setOnTouchListener(new ButtonHighlightListener(menu));
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ApplicationScreen.this, HomeScreen.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then HomeScreen is opened and this screen finished, so
        // leaving by back lands on the home screen.
        super.onBackPressed();
        startActivity(new Intent(this, HomeScreen.class));
        finish();
    }

    /**
     * One row's data: title is also the DetailsScreen title, and icon is a drawable resource id.
     */
    private class Applications {
        private String title;
        private int icon;

        private Applications(String title, int icon) {
            this.title = title;
            this.icon = icon;
        }
    }

    /**
     * Binds Applications entries to listview_row rows, reading the stored array directly by
     * position in getView.
     */
    private class AppAdapter extends ArrayAdapter<Applications> {

        int layoutResourceId;
        Context context;
        Applications data[] = null;

        public AppAdapter(Context context, int layoutResourceId, Applications[] data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position,  View convertView, ViewGroup parent) {

            AppHolder holder = null;
            View row = convertView;

            // A row is inflated only when none is offered for reuse; its views are looked up once
            // and cached in an AppHolder tag, so recycled rows skip findViewById.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new AppHolder();

                holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
                holder.ivIcon   = (ImageView) row.findViewById(R.id.imageView);

                row.setTag(holder);
            }
            else {
                holder = (AppHolder) row.getTag();
            }

            Applications application = data[position];

            holder.txtTitle.setText(application.title);
            // The icon is set as the view background rather than its image source, so it is
            // stretched to the view's bounds.
            holder.ivIcon.setBackgroundResource(application.icon);

            return row;
        }

        class AppHolder {
            TextView txtTitle;
            ImageView ivIcon;
        }
    }
}
