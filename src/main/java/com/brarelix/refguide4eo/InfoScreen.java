/*
 * Shows the info layout in the drawer, and its menu button closes the screen.
 */
package com.brarelix.refguide4eo;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

public class InfoScreen extends WindowSample {
	
	@Override
	public void onCreate(Bundle inState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(inState);
           
        mMenuDrawer.setContentView(R.layout.info_screen);
        final ImageButton menu = (ImageButton)findViewById(R.id.MenuButton);
		menu.setOnTouchListener(new ButtonHighlightListener(menu));
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
    }
}
