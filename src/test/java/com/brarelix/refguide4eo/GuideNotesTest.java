/*
 * Drives the Guide list, the details page and the Notes screen under Robolectric and checks search
 * filtering, the side index, the help legend dialog, link handling in the page's web view, and how
 * notes are saved, listed, mailed, reopened and deleted. A details page is built either from the
 * intent the Guide list recorded as started (openTopic) or from a hand-made intent carrying title,
 * url, color and id extras (open, details). Notes outlive the activity that wrote them, so most
 * checks write a note on one page instance and read it back from a freshly built one. Several
 * helpers come from ListsTest and NavigationTest.
 */
package com.brarelix.refguide4eo;

import static com.brarelix.refguide4eo.ListsTest.asset;
import static com.brarelix.refguide4eo.ListsTest.tap;
import static com.brarelix.refguide4eo.NavigationTest.sideIndexSelectsEachLetter;
import static com.brarelix.refguide4eo.NavigationTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The Guide list, the details page with its help legend and notes drawer, and the Notes screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideNotesTest {

    /**
     * Topics in the order the unfiltered list shows them, so a row position indexes this array:
     * GUIDE[6] is "Storage" at row 6.
     */
    static final String[] GUIDE = {"Abbreviations", "About the Guide", "Bibliography", "Carrier Oils",
            "Distillation", "Glossary", "Storage", "Terminology"};

    /**
     * Collects each adapter item's toString so lists compare with assertArrayEquals; a list
     * without an adapter gives an empty array instead of failing.
     */
    static String[] shown(ListView list) {
        ListAdapter adapter = list.getAdapter();
        String[] names = new String[adapter == null ? 0 : adapter.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = adapter.getItem(i).toString();
        }
        return names;
    }

    /** Taps the row of the Guide list, as shown, and opens the details page that it starts. */
    static DetailsScreen openTopic(GuideList guide, int position) {
        // The row view comes fresh from the adapter rather than from the laid-out children, so any
        // position can be clicked.
        ListView list = guide.findViewById(R.id.ListView01);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Takes the intent that this click made the Guide list start and runs a new details page
        // from it through create, start and resume; each call consumes one started intent, so one
        // click must precede each call.
        return Robolectric.buildActivity(DetailsScreen.class, shadowOf(guide).getNextStartedActivity()).setup().get();
    }

    static ActivityController<DetailsScreen> open(String title, String url, int color, int id) {
        // These four extras are the ones tap in ListsTest checks on intents started by the list
        // screens.
        Intent intent = new Intent().putExtra("title", title).putExtra("url", url).putExtra("color", color).putExtra("id", id);
        // The explicit component lets the controller build the activity from this intent.
        intent.setClassName("com.brarelix.refguide4eo", DetailsScreen.class.getName());
        return Robolectric.buildActivity(DetailsScreen.class, intent).setup();
    }

    static DetailsScreen details(String title, String url, int color, int id) {
        // Returns only the activity; open is used instead where a test must drive the lifecycle
        // further.
        return open(title, url, color, id).get();
    }

    /** Types a note and finishes it with the keyboard's Done. */
    static void writeNote(DetailsScreen page, String text) {
        EditText note = page.findViewById(R.id.ed_editText);
        note.setText(text);
        // Sends the keyboard's Done action to the field's editor listener; the note test shows
        // this alone is enough for the guide_notes file to exist.
        note.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    static String noteOn(DetailsScreen page) {
        // A newly built page has already put any stored note for its topic into this field.
        return ((EditText) page.findViewById(R.id.ed_editText)).getText().toString();
    }

    @Test
    public void searchNarrowsTheGuideListAndTheFieldAndCancelClearIt() {
        GuideList guide = start(GuideList.class);
        ListView list = guide.findViewById(R.id.ListView01);
        EditText search = guide.findViewById(R.id.searchtext);
        View index = guide.findViewById(R.id.sideIndex);
        assertArrayEquals(GUIDE, shown(list));
        // Matching ignores case and looks inside names: "AR" keeps "Carrier Oils" and "Glossary"
        // only.
        search.setText("AR");
        assertArrayEquals(new String[] {"Carrier Oils", "Glossary"}, shown(list));
        search.setText("");
        assertArrayEquals(GUIDE, shown(list));
        search.setText("stor");
        // Clicking the filled search field clears it, brings back the full list and hides the side
        // index.
        search.performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, index.getVisibility());
        assertArrayEquals(GUIDE, shown(list));
        search.setText("stor");
        // Cancel also clears the field but shows the side index again.
        guide.findViewById(R.id.cancelbtn).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.VISIBLE, index.getVisibility());
    }

    @Test
    public void theGuideSideIndexSelectsATopicOfTheTouchedLetter() {
        // A controller is passed, not an activity, because the helper must report window focus
        // before touching the index.
        sideIndexSelectsEachLetter(Robolectric.buildActivity(GuideList.class).setup(), R.id.ListView01, GUIDE);
    }

    @Test
    public void aTopicOpensItsPageWithTheHelpLegendAndFollowsItsLinks() throws IOException {
        GuideList guide = start(GuideList.class);
        // tap and openTopic each click row 1 and each consume the intent that their own click
        // started.
        String page = tap(guide, guide.findViewById(R.id.ListView01), 1, GUIDE[1], 1);
        DetailsScreen details = openTopic(guide, 1);
        WebView web = details.findViewById(R.id.webView);
        // The topic page is loaded by URL from the assets.
        assertEquals("file:///android_asset/guide_about.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(page.contains("<title>" + GUIDE[1] + "</title>"));

        View help = details.findViewById(R.id.HelpButton);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView legend = dialog.findViewById(R.id.helpWebView);
        // The legend dialog's web view gets legend.html's text as data, not as a URL.
        assertEquals(asset(details, "legend.html"), shadowOf(legend).getLastLoadDataWithBaseURL().data);
        dialog.findViewById(R.id.Button01).performClick();
        assertFalse(dialog.isShowing());

        // Takes the first href of the page: from just past `href="` (6 characters) to the first
        // `">`, so `<a href="x.html">` gives "x.html".
        String link = page.substring(page.indexOf("href=\"") + 6, page.indexOf("\">"));
        // The page's client handles the link itself and answers true, then loads the linked
        // asset's text as data.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/" + link));
        assertEquals(asset(details, link), shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void anApplicationPageHidesTheHelpButtonTakesItsColourAndFollowsLinksInTheAssets() {
        // Color 2 with id 5, as an Application row would start.
        DetailsScreen details = details("Digestive Tract", "digestive.html", 2, 5);
        // The help button is hidden yet keeps its space, as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, details.findViewById(R.id.HelpButton).getVisibility());
        assertEquals(Color.parseColor("#c58930"), ((ColorDrawable) details.findViewById(R.id.navbar).getBackground()).getColor());
        WebView web = details.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/energy_centers.html"));
        // Unlike a Guide page, a link here is loaded by URL.
        assertEquals("file:///android_asset/energy_centers.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aNoteIsSavedByDoneOrByClosingTheDrawerAndShowsAgain() {
        GuideList guide = start(GuideList.class);
        // Row 2 is "Bibliography".
        DetailsScreen page = openTopic(guide, 2);
        writeNote(page, "first note");
        assertTrue(page.getFileStreamPath("guide_notes").exists());
        assertEquals("first note", noteOn(openTopic(guide, 2)));

        DetailsScreen oil = details("Lemon", "oil_lemon.html", 3, 4);
        SlidingDrawer drawer = oil.findViewById(R.id.SlidingDrawer);
        // Opening and closing the drawer with no edit writes no oil_notes file.
        drawer.open();
        drawer.close();
        assertFalse(oil.getFileStreamPath("oil_notes").exists());
        drawer.open();
        EditText note = oil.findViewById(R.id.ed_editText);
        // A key event precedes the edit here; the next test covers an edit with none.
        note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z));
        note.setText("zest");
        drawer.close();
        assertEquals("zest", noteOn(details("Lemon", "oil_lemon.html", 3, 4)));
    }

    @Test
    public void aNoteTypedWithNoKeyEventsIsSavedByTheDrawerOrByLeavingThePage() {
        // Color 3, id 3, as the Oils list would start for row 3.
        DetailsScreen oil = details("Lavender", "oil_lavender.html", 3, 3);
        SlidingDrawer drawer = oil.findViewById(R.id.SlidingDrawer);
        drawer.open();
        ((EditText) oil.findViewById(R.id.ed_editText)).setText("petals");
        drawer.close();
        assertEquals("petals", noteOn(details("Lavender", "oil_lavender.html", 3, 3)));

        ActivityController<DetailsScreen> blend = open("Mint Blend", "blend_mint.html", 4, 3);
        ((EditText) blend.get().findViewById(R.id.ed_editText)).setText("fresh");
        // The menu button starts finishing the page; the note is looked for only after pause, stop
        // and destroy have run.
        blend.get().findViewById(R.id.MenuButton).performClick();
        assertTrue(blend.get().isFinishing());
        blend.pause().stop().destroy();
        assertEquals("fresh", noteOn(details("Mint Blend", "blend_mint.html", 4, 3)));
    }

    @Test
    public void aNoteWrittenAfterASearchStaysWithItsTopic() {
        GuideList guide = start(GuideList.class);
        EditText search = guide.findViewById(R.id.searchtext);
        // With the filter set, row 0 shows "Storage".
        search.setText("Storage");
        writeNote(openTopic(guide, 0), "kept cool");
        search.setText("");
        // The note goes to Storage (row 6 of the full list), not to Abbreviations at row 0, so the
        // note follows the topic and not the filtered position.
        assertEquals("", noteOn(openTopic(guide, 0)));
        assertEquals("kept cool", noteOn(openTopic(guide, 6)));
    }

    @Test
    public void notesSavedBeforeTheirPagesLoadListByTitleOnTheNotesScreen() {
        GuideList guide = start(GuideList.class);
        // Guide notes are written for Glossary (id 5) before Bibliography (id 2), plus one
        // Application page (color 2) and one blend (color 4).
        writeNote(openTopic(guide, 5), "terms");
        writeNote(openTopic(guide, 2), "books");
        writeNote(details("Energy Centers", "energy_centers.html", 2, 9), "chart");
        writeNote(details("Mint Blend", "blend_mint.html", 4, 3), "mint");
        NotesScreen notes = start(NotesScreen.class);
        ListView list = notes.findViewById(R.id.notes_listview);
        // Each row joins id, a period, a space, the title and the note text; Bibliography comes
        // first though written second.
        assertArrayEquals(new String[] {"2. Bibliographybooks", "5. Glossaryterms"}, shown(list));
        notes.findViewById(R.id.notes_app).performClick();
        assertArrayEquals(new String[] {"9. Energy Centerschart"}, shown(list));
        notes.findViewById(R.id.notes_oils).performClick();
        // No note was written with color 3, so the Oils tab is empty.
        assertArrayEquals(new String[0], shown(list));
        notes.findViewById(R.id.notes_blends).performClick();
        assertArrayEquals(new String[] {"3. Mint Blendmint"}, shown(list));
    }

    /** Clicks a note of the Guide tab and picks an option of its dialog. */
    static NotesScreen choose(int position, int option) {
        // Each call builds a new Notes screen, so rows come from stored notes, then clicks a row
        // and picks the dialog's option by its index.
        NotesScreen notes = start(NotesScreen.class);
        ListView list = notes.findViewById(R.id.notes_listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(option);
        return notes;
    }

    @Test
    public void theNotesScreenDeletesMailsAndReopensANote() {
        GuideList guide = start(GuideList.class);
        // On the Guide tab row 0 becomes Carrier Oils (id 3) and row 1 Terminology (id 7).
        writeNote(openTopic(guide, 7), "words");
        writeNote(openTopic(guide, 3), "bases");

        // Option 1 on Terminology starts a chooser wrapping a send intent with the title as
        // subject and the note as text.
        Intent chooser = shadowOf(choose(1, 1)).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Terminology", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("words", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Option 2 on Carrier Oils starts its details page again with its url, color 1 and id 3.
        Intent reopen = shadowOf(choose(0, 2)).getNextStartedActivity();
        assertEquals(DetailsScreen.class.getName(), reopen.getComponent().getClassName());
        assertEquals("guide_carrier_oils.html", reopen.getStringExtra("url"));
        assertEquals(1, reopen.getIntExtra("color", 0));
        assertEquals(3, reopen.getIntExtra("id", -1));

        // Option 0 deletes Carrier Oils' note; a new Notes screen shows it stays deleted.
        NotesScreen notes = choose(0, 0);
        assertArrayEquals(new String[] {"7. Terminologywords"}, shown(notes.findViewById(R.id.notes_listview)));
        NotesScreen reloaded = start(NotesScreen.class);
        assertArrayEquals(new String[] {"7. Terminologywords"}, shown(reloaded.findViewById(R.id.notes_listview)));
    }
}
