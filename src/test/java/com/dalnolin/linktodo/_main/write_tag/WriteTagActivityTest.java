/*
 * Exercises the tag editor, WriteTagActivity, against the app's in-process server, opening it
 * either from an empty TagActivity or directly for an existing tag. Helpers open the editor, find
 * a colour swatch by its flat index across the swatch rows, and type and save a tag name. The
 * tests then check toasts, the result code, the tags the server holds, and that TagActivity
 * reloads when handed the editor's result.
 */
package com.dalnolin.linktodo._main.write_tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalnolin.linktodo.Host;
import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo._main.tag.TagActivity;
import com.dalnolin.linktodo.server.Seed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WriteTagActivityTest {
    Application app;
    String akey;
    /**
     * The tag list is kept so tests can open the editor from it and later feed it the editor's
     * result.
     */
    TagActivity tags;

    @Before
    public void setUp() throws Exception {
        app = Host.start("device-write-tag");
        akey = Seed.user(app, "device-write-tag");
        tags = Robolectric.buildActivity(TagActivity.class).setup().get();
        // Waits for the empty-list layout so the first load is done before the editor is opened.
        Host.until(() -> tags.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
    }

    /** Opens the new-tag screen from the tag list's + button. */
    WriteTagActivity openNew() {
        tags.findViewById(R.id.btn_add_tag).performClick();
        WriteTagActivity activity = Host.next(tags, WriteTagActivity.class);
        // Swatch rows are added after the activity starts, so this wait keeps swatch lookups from
        // seeing an empty container.
        Host.until(() -> activity.layout_color_list.getChildCount() > 0);
        return activity;
    }

    /** The colour swatch at index i of R.array.color_list. */
    View swatch(WriteTagActivity activity, int i) {
        // seen counts swatches across all rows; for example, with rows of four, index 5 is found
        // as the second child of the second row.
        int seen = 0;
        for (int l = 0; l < activity.layout_color_list.getChildCount(); l++) {
            ViewGroup line = (ViewGroup) activity.layout_color_list.getChildAt(l);
            for (int c = 0; c < line.getChildCount(); c++, seen++) {
                if (seen == i) return line.getChildAt(c);
            }
        }
        // An index past the last swatch fails the test rather than returning null.
        throw new AssertionError("no swatch " + i);
    }

    void save(WriteTagActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.ed_tag)).setText(text);
        activity.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void aNewTagIsSavedWithItsColourAndTheListReloads() throws Exception {
        WriteTagActivity activity = openNew();
        // An empty name is refused with the too-short toast and the editor stays open.
        save(activity, "");
        assertEquals(app.getString(R.string.error_tag_short), Host.toastText());

        swatch(activity, 2).performClick();
        assertEquals(View.VISIBLE, swatch(activity, 2).findViewById(R.id.iv_check).getVisibility());
        save(activity, "#work");
        Host.until(activity::isFinishing);
        assertEquals(9, shadowOf(activity).getResultCode());
        List<Map<String, Object>> saved = Seed.tags(akey);
        // The leading # typed by the user is not part of the stored name, and Gson reads the
        // stored colour back as a double, hence the cast of the parsed colour.
        assertEquals("work", saved.get(0).get("tag"));
        String third = app.getResources().getStringArray(R.array.color_list)[2];
        assertEquals((double) Color.parseColor(third), saved.get(0).get("color"));

        // Feeds the editor's result to the tag list as a returning activity would, using the
        // intent the list started for result.
        shadowOf(tags).receiveResult(shadowOf(tags).getNextStartedActivityForResult().intent, 9, null);
        Host.until(() -> tags.getArray().size() == 1);
        assertEquals("work", tags.getArray().get(0).getTag());
    }

    @Test
    @Config(qualifiers = "w180dp")
    public void onANarrowScreenEachSwatchRowFits() {
        WriteTagActivity activity = openNew();
        int colours = app.getResources().getStringArray(R.array.color_list).length;
        // Widths are zero until layout, so the wait is on the last swatch being measured.
        Host.until(() -> swatch(activity, colours - 1).getWidth() > 0);
        assertTrue(activity.layout_color_list.getChildCount() > 2);
        for (int i = 0; i < colours; i++) {
            assertEquals(swatch(activity, 0).getWidth(), swatch(activity, i).getWidth());
        }
    }

    @Test
    public void theShareTabJoinsAnOpenTagByItsText() throws Exception {
        String[] owner = Seed.login("device-owner");
        String team = Seed.tag(owner[0], "team", 0xFF66BB6A);
        WriteTagActivity activity = openNew();
        // Tab 1 is the share tab, which hides the colour list.
        activity.tabLayout.getTabAt(1).select();
        assertEquals(View.GONE, activity.layout_color_list.getVisibility());
        save(activity, "team");
        // A name without #uid only gets a hint toast.
        assertEquals(app.getString(R.string.hint_tag_share), Host.toastText());

        save(activity, "team#" + owner[1]);
        // The owner's tag is still private, so joining it by team#uid is refused.
        Host.until(() -> app.getString(R.string.error_private_tag).equals(Host.toastText()));

        Seed.call(owner[0], "changeOpenTag", "tag_id", team, "flag", "Y");
        save(activity, "team#" + owner[1]);
        Host.until(activity::isFinishing);
        assertEquals(team, Seed.tags(akey).get(0).get("_id"));
        // Joining stores the owner's tag id in this customer's list, with writer false.
        assertEquals(false, Seed.tags(akey).get(0).get("writer"));
    }

    @Test
    public void editingRenamesAndRecolours() throws Exception {
        int first = Color.parseColor(app.getResources().getStringArray(R.array.color_list)[0]);
        String id = Seed.tag(akey, "old", first);
        // Opening an existing tag prefills its name, checks the swatch matching its colour and
        // hides the tab row.
        WriteTagActivity.open(tags, id, "old", first, false);
        WriteTagActivity activity = Host.next(tags, WriteTagActivity.class);
        Host.until(() -> activity.layout_color_list.getChildCount() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_tab).getVisibility());
        assertEquals("old", ((EditText) activity.findViewById(R.id.ed_tag)).getText().toString());
        assertEquals(View.VISIBLE, swatch(activity, 0).findViewById(R.id.iv_check).getVisibility());

        swatch(activity, 3).performClick();
        save(activity, "new name");
        Host.until(activity::isFinishing);
        // An edit finishes with result code 11, keeps the same id and replaces name and colour,
        // leaving one tag.
        assertEquals(11, shadowOf(activity).getResultCode());
        Map<String, Object> saved = Seed.tags(akey).get(0);
        assertEquals(id, saved.get("_id"));
        assertEquals("new name", saved.get("tag"));
        assertEquals((double) Color.parseColor(app.getResources().getStringArray(R.array.color_list)[3]), saved.get("color"));
        assertTrue(Seed.tags(akey).size() == 1);
    }
}
