/*
 * Builds the app's main screen: a left-side sliding drawer attached to the whole window, with the
 * home layout as content and a scrolling menu whose eight items each close the drawer and launch a
 * separate screen. onCreate must run first, since it creates mMenuDrawer, which every later
 * callback uses. The drawer's own state and the id of the last activated menu view are saved to
 * the Bundle and read back after recreation. The Home button, the Back key and the options-menu
 * key are all routed to open or close the drawer.
 */
package com.brarelix.refguide4eo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class WindowSample extends Activity implements OnClickListener {

    /**
     * Bundle keys under which onSaveInstanceState stores the drawer state and the active view id
     * for the restore paths to read back.
     */
    private static final String STATE_MENUDRAWER = "net.simonvt.menudrawer.samples.WindowSample.menuDrawer";
    private static final String STATE_ACTIVE_VIEW_ID = "net.simonvt.menudrawer.samples.WindowSample.activeViewId";

    public MenuDrawer mMenuDrawer;

    private TextView mContentTextView;

    /**
     * Id of the menu view marked active. It starts at 0, is set only by onClick and is reapplied
     * in onCreate.
     */
    private int mActiveViewId;
    
    
    
    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);

        // inState is null on a first launch, so the id keeps its default of 0.
        if (inState != null) {
            mActiveViewId = inState.getInt(STATE_ACTIVE_VIEW_ID);
        }
        
        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Attach the drawer to the whole window
        mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
        
        // See file res/layout/home_screen.xml
        mMenuDrawer.setContentView(R.layout.home_screen);
        // See file res/layout/menu_scrollview.xml
        mMenuDrawer.setMenuView(R.layout.menu_scrollview);
        
        
        // Calls peekDrawer with a delay of 0.
        mMenuDrawer.peekDrawer(0);
                
        mContentTextView = (TextView) findViewById(R.id.contentText);
        
        // Show the screen density
        float d = getResources().getDisplayMetrics().density;
        TextView tdensity = (TextView) findViewById(R.id.density);
        tdensity.setText("D:"+d);
        
        // Restores the active-item marker and the content text only when a view with the saved id
        // exists in the layout; otherwise both are left unchanged.
        TextView activeView = (TextView) findViewById(mActiveViewId);
        if (activeView != null) {
            mMenuDrawer.setActiveView(activeView);
            mContentTextView.setText("Active item: " + activeView.getText());
        }
        
        // Each menu item below follows the same pattern: close the drawer first, then start its
        // target screen with request code 0. No onActivityResult handler is shown, so that code is
        // never checked.
        TextView btn1 = (TextView) findViewById(R.id.item1);
        btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenuDrawer.closeMenu();
				Intent homeInt = new Intent(v.getContext(), HomeScreen.class);
				startActivityForResult(homeInt, 0);				
			}        	
        });
        
        TextView btn2 = (TextView) findViewById(R.id.item2);
        btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenuDrawer.closeMenu();
				Intent listInt = new Intent(v.getContext(), GuideList.class);
				startActivityForResult(listInt, 0);				
			}        	
        });
        
        TextView btn3 = (TextView) findViewById(R.id.item3);
        btn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenuDrawer.closeMenu();
				Intent listInt = new Intent(v.getContext(), ApplicationScreen.class);
				startActivityForResult(listInt, 0);				
			}        	
        });
                
        TextView btn4 = (TextView) findViewById(R.id.item4);
        btn4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenuDrawer.closeMenu();
				Intent oilsInt = new Intent(v.getContext(), OilsMenu.class);
				startActivityForResult(oilsInt, 0);				
			}        	
        });
        
        TextView btn5 = (TextView) findViewById(R.id.item5);
        btn5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenuDrawer.closeMenu();
				Intent blendsInt = new Intent(v.getContext(), BlendsMenu.class);
				startActivityForResult(blendsInt, 0);				
			}        	
        });
        
        TextView btn6 = (TextView) findViewById(R.id.item6);
        btn6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenuDrawer.closeMenu();
				Intent notesInt = new Intent(v.getContext(), NotesScreen.class);
				startActivityForResult(notesInt, 0);				
			}        	
        });
        
        TextView btn7 = (TextView) findViewById(R.id.item7);
        btn7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenuDrawer.closeMenu();
				Intent storeInt = new Intent(v.getContext(), StoreScreen.class);
				startActivityForResult(storeInt, 0);				
			}        	
        });
        
        TextView btn8 = (TextView) findViewById(R.id.item8);
        btn8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenuDrawer.closeMenu();
				Intent infoInt = new Intent(v.getContext(), InfoScreen.class);
				startActivityForResult(infoInt, 0);				
			}        	
        });
    }
    
    /**
     * The platform calls this after onCreate, so mMenuDrawer already exists here. It only runs
     * when there is saved state, so inState is not null.
     */
    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        mMenuDrawer.restoreState(inState.getParcelable(STATE_MENUDRAWER));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The drawer's Parcelable state is stored under the same key that onRestoreInstanceState
        // reads.
        outState.putParcelable(STATE_MENUDRAWER, mMenuDrawer.saveState());
        outState.putInt(STATE_ACTIVE_VIEW_ID, mActiveViewId);
    }

  
   @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        boolean result;
        switch (id) {
            // The action-bar Home item toggles the drawer. Every other item falls through to the
            // default handling.
            case android.R.id.home: {
                mMenuDrawer.toggleMenu();
                result = true;
                break;
            }

            default: {
            	result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
}

    @Override
    public void onBackPressed() {
        // Close the drawer if it is open or opening
        int drawerState = mMenuDrawer.getDrawerState();
        // Back closes the drawer when it is open or still opening. Only when it is closed or
        // closing does Back reach the default handler.
        if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
            mMenuDrawer.closeMenu();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Marks the tapped view as active, closes the drawer and remembers the view's id so it
        // survives a save and restore.
        mMenuDrawer.setActiveView(v);
        mMenuDrawer.closeMenu();

        mActiveViewId = v.getId();
    }

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Opening the options menu toggles the drawer instead. Returning false stops the system
		// menu from showing.
		mMenuDrawer.toggleMenu();
		
		super.onMenuOpened(featureId, menu);
		return false;
	}
}
