/*
 * Checks the Application, Oils and Blends lists: what each row shows, the intent that tapping a
 * row starts, the page it names and the side index. The helpers open, asset, row and tap are
 * shared with GuideNotesTest. tap checks the started details intent against an expected title,
 * color and position, then returns the text of the asset named by its url, so callers can match
 * the page's title tag.
 */
package com.brarelix.refguide4eo;

import static com.brarelix.refguide4eo.NavigationTest.sideIndexSelectsEachLetter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Application, Oils and Blends lists and the details pages that they open. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * OILS and GENERA are parallel and in list order, like BLENDS and SWATCHES, the colour each
     * blend row shows.
     */
    static final String[] OILS = {"Basil", "Bergamot", "Cedarwood", "Lavender", "Lemon", "Peppermint"};
    static final String[] GENERA = {"Ocimum basilicum", "Citrus bergamia", "Cedrus atlantica",
            "Lavandula angustifolia", "Citrus limon", "Mentha piperita"};
    static final String[] BLENDS = {"Citrus Blend", "Floral Blend", "Herbal Blend", "Mint Blend", "Woodland Blend"};
    static final int[] SWATCHES = {0xFFE8A317, 0xFFC45AB3, 0xFF4C9A2A, 0xFF3FBF9F, 0xFF8B5A2B};

    static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup();
    }

    /**
     * Reads the whole asset as UTF-8 text; try-with-resources closes the stream also when reading
     * fails.
     */
    static String asset(Activity activity, String name) throws IOException {
        try (InputStream in = activity.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row instead of reusing one.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row, checks the details screen that it starts with its title and colour, and returns the page. */
    static String tap(Activity screen, ListView list, int position, String title, int color) throws IOException {
        list.performItemClick(row(list, position), position, position);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailsScreen.class.getName(), started.getComponent().getClassName());
        assertEquals(title, started.getStringExtra("title"));
        assertEquals(color, started.getIntExtra("color", 0));
        // The id extra must equal the tapped position.
        assertEquals(position, started.getIntExtra("id", -1));
        return asset(screen, started.getStringExtra("url"));
    }

    @Test
    public void applicationListsItsChartsAndOpensEachPage() throws IOException {
        ApplicationScreen screen = open(ApplicationScreen.class).get();
        ListView list = screen.findViewById(R.id.listview);
        // Each of the 10 rows must show an image and open a page whose title tag matches the row's
        // title, all with color 2.
        assertEquals(10, list.getAdapter().getCount());
        for (int i = 0; i < 10; i++) {
            View row = row(list, i);
            String title = ((TextView) row.findViewById(R.id.txtTitle)).getText().toString();
            assertNotNull(((ImageView) row.findViewById(R.id.imageView)).getBackground());
            assertTrue(tap(screen, list, i, title, 2).contains("<title>" + title + "</title>"));
        }
    }

    @Test
    public void oilsListsNameGenusAndIconAndOpensTheOilsPage() throws IOException {
        ActivityController<OilsMenu> controller = open(OilsMenu.class);
        ListView list = controller.get().findViewById(R.id.listview);
        assertEquals(OILS.length, list.getAdapter().getCount());
        for (int i = 0; i < OILS.length; i++) {
            View row = row(list, i);
            assertEquals(OILS[i], ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
            assertEquals(GENERA[i], ((TextView) row.findViewById(R.id.txtGenus)).getText().toString());
            BitmapDrawable icon = (BitmapDrawable) ((ImageView) row.findViewById(R.id.imageView)).getDrawable();
            // Icons are checked to be bitmaps 32 pixels wide.
            assertEquals(32, icon.getBitmap().getWidth());
        }
        // Row 3 (Lavender) opens with color 3.
        assertTrue(tap(controller.get(), list, 3, OILS[3], 3).contains("<title>" + OILS[3] + "</title>"));
        sideIndexSelectsEachLetter(controller, R.id.listview, OILS);
    }

    @Test
    public void blendsListsSwatchesAndARenamedBlendOpensUnderItsNewName() throws IOException {
        ActivityController<BlendsMenu> controller = open(BlendsMenu.class);
        ListView list = controller.get().findViewById(R.id.listview);
        assertEquals(BLENDS.length, list.getAdapter().getCount());
        for (int i = 0; i < BLENDS.length; i++) {
            // Blend rows are read from the list's laid-out children: child 0 carries the swatch
            // colour and child 2 is an editable caption.
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            assertEquals(BLENDS[i], ((EditText) row.getChildAt(2)).getText().toString());
            assertEquals(SWATCHES[i], ((ColorDrawable) row.getChildAt(0).getBackground()).getColor());
        }
        EditText caption = (EditText) ((ViewGroup) list.getChildAt(1)).getChildAt(2);
        // Editing row 1's caption and then moving focus to the menu button comes before the tap.
        assertTrue(caption.requestFocus());
        caption.setText("Fresh Blend");
        assertTrue(controller.get().findViewById(R.id.MenuButton).requestFocus());
        // The started intent carries the new name with color 4, while the page loaded is still
        // Floral Blend's own.
        assertTrue(tap(controller.get(), list, 1, "Fresh Blend", 4).contains("<title>" + BLENDS[1] + "</title>"));
        sideIndexSelectsEachLetter(controller, R.id.listview, BLENDS);
    }

    @Test
    public void aLinkInsideABlendPageLoadsTheOilPageFromTheAssets() throws IOException {
        ActivityController<BlendsMenu> blends = open(BlendsMenu.class);
        ListView list = blends.get().findViewById(R.id.listview);
        // Row 0 is Citrus Blend.
        list.performItemClick(row(list, 0), 0, 0);
        Intent started = shadowOf(blends.get()).getNextStartedActivity();
        DetailsScreen details = Robolectric.buildActivity(DetailsScreen.class, started).setup().get();
        WebView web = details.findViewById(R.id.webView);
        assertEquals("file:///android_asset/blend_citrus.html", shadowOf(web).getLastLoadedUrl());
        String page = asset(details, "blend_citrus.html");
        String link = page.substring(page.indexOf("href=\"") + 6, page.indexOf("\">"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/" + link));
        // The linked oil page's text is loaded as data, not by URL.
        assertEquals(asset(details, link), shadowOf(web).getLastLoadDataWithBaseURL().data);
    }
}
