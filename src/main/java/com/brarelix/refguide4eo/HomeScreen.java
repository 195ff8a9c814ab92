/*
 * Home screen whose tiles each open another activity and tint themselves while pressed.
 * checkForButtonClicks attaches to a tile both an LLHighlightListener with its color and a click
 * listener that starts the matching activity. The menu button opens the side drawer.
 */
package com.brarelix.refguide4eo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class HomeScreen extends WindowSample {
	
	@Override
	public void onCreate(Bundle inState) {
    	Log.d("HOME SCREEN", "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(inState);
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // start Guide - red
		checkForButtonClicks(R.id.GuideButtonLL, GuideList.class, "#d2232a");
		// start Application - tan
        checkForButtonClicks(R.id.ApplicationButtonLL, ApplicationScreen.class, "#c58930");
		// Oils - forrest green
        checkForButtonClicks(R.id.OilsButtonLL, OilsMenu.class, "#005c38");
		// Blends - navy
        checkForButtonClicks(R.id.BlendsButtonLL, BlendsMenu.class, "#323276");
		// start Alerts - grape
        checkForButtonClicks(R.id.AlertsButtonLL, NotesScreen.class, "#662d91");
    	// start Shop - light blue
        checkForButtonClicks(R.id.StoreButtonLL, StoreScreen.class, "#3a6e94");

		final ImageButton menu = (ImageButton)findViewById(R.id.MenuButton);
		menu.setOnTouchListener(new ButtonHighlightListener(menu));
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mMenuDrawer.openMenu();
			}
		});
    }

	/**
	 * clr must be a color string Color.parseColor accepts, such as "#d2232a"; it is used on every
	 * non-down touch event.
	 */
	private void checkForButtonClicks(int tileId, final Class<?> newActivity, final String clr) {
		final LinearLayout tile = (LinearLayout) findViewById(tileId);
		tile.setOnTouchListener(new LLHighlightListener(tile, clr));
		tile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent myintent = new Intent(view.getContext(), newActivity);
				// Uses request code 0 for every tile.
				startActivityForResult(myintent, 0);
			}
		});
	}

	public class LLHighlightListener implements View.OnTouchListener {

		final LinearLayout ll;
		final String clr;

		public LLHighlightListener(LinearLayout ll, String clr) {
			this.ll = ll;
			this.clr = clr;
		}

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Yellow on press; any other action, including move, up and cancel, restores the
			// tile's own color.
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				ll.setBackgroundColor(Color.argb(255, 250, 250, 0));
			} 
			else {
				ll.setBackgroundColor(Color.parseColor(clr));
			}
			// Returns false so the click listener still receives the tap.
			return false;
		}
	}
}
