/*
 * Checks the home screen's tiles, the side drawer, Back on list screens, the Info screen and the
 * Store screen. The static helpers start, settle, next, classOf, touch and
 * sideIndexSelectsEachLetter are also used by ListsTest and GuideNotesTest. Drawer states are read
 * only after settle, because opening and closing run as work queued on the main looper; started
 * screens are found through the intents each activity records.
 */
package com.brarelix.refguide4eo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home screen, its tiles and the side drawer that every screen shares. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Lets the drawer's animation run to its end. */
    static void settle() {
        // Advances the main looper's clock by two seconds and runs what falls due, including
        // animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static Class<?> next(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Gives null when no activity was started, so a missing start shows as a plain mismatch in
        // an assertion.
        return started == null ? null : classOf(started);
    }

    static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Turns an unknown class name into a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Sends one event whose down and event times are now, at x 1 and the given y.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, y, 0));
    }

    /** Touches each letter of a list's side index: the list selects an entry of that letter. */
    static void sideIndexSelectsEachLetter(ActivityController<? extends Activity> controller, int listId, String[] names) {
        // Window focus is reported before the index's size and letters are read.
        controller.windowFocusChanged(true);
        LinearLayout index = controller.get().findViewById(R.id.sideIndex);
        ListView list = controller.get().findViewById(listId);
        int letters = index.getChildCount();
        // At least three letters are required, so the loop checks more than a trivial index.
        assertTrue(letters > 2);
        for (int k = 0; k < letters; k++) {
            String letter = ((TextView) index.getChildAt(k)).getText().toString();
            // Touches the middle of letter k's equal band: with 5 letters on an index 500 pixels
            // high, k = 2 gives y = 250.
            touch(index, MotionEvent.ACTION_DOWN, (k + 0.5f) * index.getHeight() / letters);
            settle();
            // The entry the list selects must start with the touched letter; the message names the
            // entry selected.
            assertTrue(letter + " selects " + names[list.getSelectedItemPosition()],
                    names[list.getSelectedItemPosition()].startsWith(letter));
        }
    }

    @Test
    public void theLauncherStartsHomeScreen() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The intent the package manager would use to launch the app, from the manifest.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        assertEquals(HomeScreen.class, classOf(launch));
        Activity home = Robolectric.buildActivity(HomeScreen.class, launch).setup().get();
        assertTrue(home.findViewById(R.id.GuideButtonLL).isShown());
    }

    @Test
    public void eachTileOpensItsScreen() {
        HomeScreen home = start(HomeScreen.class);
        // Tiles and screens are parallel arrays; each click is followed by reading its started
        // intent, then that screen is built and must show its menu button.
        int[] tiles = {R.id.GuideButtonLL, R.id.ApplicationButtonLL, R.id.OilsButtonLL, R.id.BlendsButtonLL,
                R.id.AlertsButtonLL, R.id.StoreButtonLL};
        Class<?>[] screens = {GuideList.class, ApplicationScreen.class, OilsMenu.class, BlendsMenu.class,
                NotesScreen.class, StoreScreen.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i], classOf(started));
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
            assertTrue(screen.findViewById(R.id.MenuButton).isShown());
        }
    }

    @Test
    public void aTileTurnsYellowWhilePressed() {
        HomeScreen home = start(HomeScreen.class);
        View tile = home.findViewById(R.id.OilsButtonLL);
        assertEquals(Color.parseColor("#005c38"), ((ColorDrawable) tile.getBackground()).getColor());
        // Pressing changes the tile's background and releasing restores the first colour.
        touch(tile, MotionEvent.ACTION_DOWN, 1);
        assertEquals(Color.argb(255, 250, 250, 0), ((ColorDrawable) tile.getBackground()).getColor());
        touch(tile, MotionEvent.ACTION_UP, 1);
        assertEquals(Color.parseColor("#005c38"), ((ColorDrawable) tile.getBackground()).getColor());
    }

    @Test
    public void theMenuButtonOpensTheDrawerAndBackClosesIt() {
        HomeScreen home = start(HomeScreen.class);
        home.findViewById(R.id.MenuButton).performClick();
        settle();
        assertEquals(MenuDrawer.STATE_OPEN, home.mMenuDrawer.getDrawerState());
        // With the drawer open, Back closes it and the screen stays.
        home.onBackPressed();
        settle();
        assertEquals(MenuDrawer.STATE_CLOSED, home.mMenuDrawer.getDrawerState());
        assertFalse(home.isFinishing());
    }

    @Test
    public void eachDrawerItemOpensItsScreenAndClosesTheDrawer() {
        OilsMenu oils = start(OilsMenu.class);
        int[] items = {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6, R.id.item7, R.id.item8};
        Class<?>[] screens = {HomeScreen.class, GuideList.class, ApplicationScreen.class, OilsMenu.class,
                BlendsMenu.class, NotesScreen.class, StoreScreen.class, InfoScreen.class};
        for (int i = 0; i < items.length; i++) {
            // The drawer is opened before each item because every item click must leave it closed.
            oils.mMenuDrawer.openMenu();
            settle();
            oils.findViewById(items[i]).performClick();
            settle();
            assertEquals(screens[i], next(oils));
            assertEquals(MenuDrawer.STATE_CLOSED, oils.mMenuDrawer.getDrawerState());
        }
    }

    @Test
    public void backOnAListScreenStartsHomeScreen() {
        // Back on each list screen starts the home screen and finishes the list.
        for (Class<? extends Activity> screen : new Class[] {ApplicationScreen.class, NotesScreen.class, OilsMenu.class, BlendsMenu.class, GuideList.class}) {
            Activity list = start(screen);
            list.onBackPressed();
            assertEquals(HomeScreen.class, next(list));
            assertTrue(list.isFinishing());
        }
    }

    @Test
    public void theInfoScreenOpensFromTheDrawerAndItsMenuButtonClosesIt() {
        HomeScreen home = start(HomeScreen.class);
        home.findViewById(R.id.item8).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        InfoScreen info = Robolectric.buildActivity(InfoScreen.class, started).setup().get();
        TextView text = info.findViewById(R.id.textView);
        assertTrue(text.isShown());
        assertEquals(info.getString(R.string.info_text), text.getText().toString());
        info.findViewById(R.id.MenuButton).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void theStoreScreenLoadsItsPageAndHidesTheProgressOnceLoaded() {
        StoreScreen store = start(StoreScreen.class);
        WebView page = store.findViewById(R.id.webView1);
        String url = store.getString(R.string.store_url);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, store.findViewById(R.id.progressLL).getVisibility());
        // The test calls the client's onPageFinished itself; the progress view is visible until
        // then.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals(View.GONE, store.findViewById(R.id.progressLL).getVisibility());
        store.findViewById(R.id.MenuButton).performClick();
        assertTrue(store.isFinishing());
    }
}
