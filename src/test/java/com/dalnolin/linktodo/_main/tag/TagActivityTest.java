/*
 * Runs the tag list against two seeded tags: work, whose two to-dos have one changed through
 * changeStatusToDo, and home, which has none. It checks rows, navigation, drag reordering, the
 * delete and edit drop targets, the reader restriction, the ad banner, and the empty and
 * expired-key states. Changes the screen makes are checked both in its array and on the server
 * through Seed.tags. Tests wait on mRunning, mRunningRefresh or the array size before asserting,
 * since loading and saving finish off the main thread.
 */
package com.dalnolin.linktodo._main.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalnolin.linktodo.Host;
import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo._main.settings.SettingsActivity;
import com.dalnolin.linktodo._main.tag.adapter.DragCallback;
import com.dalnolin.linktodo._main.todo.ToDoActivity;
import com.dalnolin.linktodo._main.write_tag.WriteTagActivity;
import com.dalnolin.linktodo.server.Seed;
import com.dalnolin.linktodo.service.CBWatcherService;
import com.dalnolin.sdk.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TagActivityTest {
    Application app;
    String akey;
    String work, home;

    @Before
    public void setUp() throws Exception {
        app = Host.start("device-tags");
        akey = Seed.user(app, "device-tags");
        home = Seed.tag(akey, "home", 0xFF42A5F5);
        // work is created after home yet shows first, and a tag seeded later still comes first, so
        // newer tags head the list.
        work = Seed.tag(akey, "work", 0xFFFF7043);
        // changeStatusToDo on one of work's two to-dos is what makes its row read 1 of 2.
        Seed.call(akey, "changeStatusToDo", "type", "1", "value", "Y", "todo_id", Seed.todo(akey, work, "a", "http://a.example"));
        Seed.todo(akey, work, "b", "http://b.example");
    }

    TagActivity open() {
        TagActivity activity = Robolectric.buildActivity(TagActivity.class).setup().get();
        // open returns only after both seeded tags have loaded, so rows 0 and 1 exist.
        Host.until(() -> activity.getArray().size() == 2);
        return activity;
    }

    View row(TagActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.list);
        // Returns null for rows not laid out; the short lists here always fit.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }


    @Test
    public void listShowsTagsAndTapOpensTheirToDos() {
        TagActivity activity = open();
        View first = row(activity, 0);
        assertEquals("#work", text(first, R.id.tv_tag));
        // Progress counts the changed to-dos over the total. A tag with no to-dos shows a no-links
        // message instead, and opening the list also starts CBWatcherService.
        assertEquals("1 of 2", text(first, R.id.tv_progress));
        assertEquals("No links yet", text(row(activity, 1), R.id.tv_progress));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_empty).getVisibility());
        assertTrue(shadowOf(app).getNextStartedService().getComponent().getClassName().equals(CBWatcherService.class.getName()));

        first.findViewById(R.id.layout_frame).performClick();
        ToDoActivity todos = Host.next(activity, ToDoActivity.class);
        assertEquals(work, todos.getIntent().getStringExtra("tag_id"));
    }

    @Test
    public void sharedTagShowsItsIcon() throws Exception {
        String[] friend = Seed.login("device-friend");
        // Inviting the friend to home marks only home's row, row 1, with the shared icon.
        Seed.call(akey, "changeInviteUser", "type", "1", "tag_id", home, "uid", friend[1]);
        TagActivity activity = open();
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.iv_shared).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.iv_shared).getVisibility());
    }

    @Test
    public void dragReordersAndTheServerKeepsTheOrder() throws Exception {
        TagActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.list);
        // A DragCallback over the list's own adapter is driven directly instead of by touch.
        // onMove swaps rows 0 and 1, and clearView ends the drag, after which the new order is
        // saved.
        DragCallback callback = new DragCallback((com.dalnolin.linktodo._main.tag.adapter.TagAdapter) list.getAdapter(), true);
        RecyclerView.ViewHolder moved = list.findViewHolderForAdapterPosition(0);
        callback.onMove(list, moved, list.findViewHolderForAdapterPosition(1));
        callback.clearView(list, moved);
        Host.until(() -> !activity.mRunning);
        assertEquals(home, activity.getArray().get(0).get_id());
        assertEquals(home, Seed.tags(akey).get(0).get("_id"));
    }

    @Test
    public void droppingOnDeleteDeletesTheTag() throws Exception {
        TagActivity activity = open();
        // Host.dropOn drags row 0, which is work, onto the delete area; afterwards both the server
        // and the array hold only home.
        Host.dropOn(activity, row(activity, 0), activity.layout_delete);
        Host.until(() -> !activity.mRunning && !activity.mRunningRefresh);
        List<Map<String, Object>> left = Seed.tags(akey);
        assertEquals(1, left.size());
        assertEquals(home, left.get(0).get("_id"));
        assertEquals(1, activity.getArray().size());
    }

    @Test
    public void droppingOnChangeOpensTheTagEditor() {
        TagActivity activity = open();
        // Dropping on the change area opens WriteTagActivity with the tag's id, name and color,
        // and share false.
        Host.dropOn(activity, row(activity, 0), activity.layout_change);
        WriteTagActivity editor = Host.next(activity, WriteTagActivity.class);
        assertEquals(work, editor.getIntent().getStringExtra("tag_id"));
        assertEquals("work", editor.getIntent().getStringExtra("tag"));
        assertEquals(0xFFFF7043, editor.getIntent().getIntExtra("color", 0));
        assertFalse(editor.getIntent().getBooleanExtra("share", true));
    }

    @Test
    public void readersCannotDragATag() throws Exception {
        // Seed.joinedTag gives this user a third tag. A long press on row 0 is refused with the
        // writer-permission toast, and the delete area stays hidden.
        Seed.joinedTag(akey);
        TagActivity activity = Robolectric.buildActivity(TagActivity.class).setup().get();
        Host.until(() -> activity.getArray().size() == 3);
        row(activity, 0).findViewById(R.id.layout_frame).performLongClick();
        assertEquals(app.getString(R.string.error_writer_permission), Host.toastText());
        assertEquals(View.GONE, activity.layout_delete.getVisibility());
    }

    @Test
    public void addAndSettingsButtonsOpenTheirScreensAndResultsReloadTheList() throws Exception {
        TagActivity activity = open();
        activity.findViewById(R.id.btn_add_tag).performClick();
        WriteTagActivity writer = Host.next(activity, WriteTagActivity.class);
        // The add button starts the editor with share true, unlike the edit path above.
        assertTrue(writer.getIntent().getBooleanExtra("share", false));
        activity.findViewById(R.id.btn_settings).performClick();
        Host.next(activity, SettingsActivity.class);

        Seed.tag(akey, "new", 0xFF8D6E63);
        // This request and result pair reloads from the server, so a tag seeded after opening
        // appears, and it appears first.
        activity.onActivityResult(1000, 9, null);
        Host.until(() -> activity.getArray().size() == 3);
        assertEquals("new", activity.getArray().get(0).getTag());
    }

    @Test
    public void bannerShowsUntilAdsAreRemoved() {
        TagActivity activity = open();
        assertEquals(View.VISIBLE, activity.mAdView.getVisibility());
        // This result hides the banner at once. With SETTING_AD_REMOVAL stored beforehand, a new
        // list starts without the banner and with the bottom spacer at height zero.
        activity.onActivityResult(1000, 18, null);
        assertEquals(View.GONE, activity.mAdView.getVisibility());

        PreferenceUtils.write(app, "SETTING_AD_REMOVAL", true);
        TagActivity again = open();
        assertEquals(View.GONE, again.mAdView.getVisibility());
        assertEquals(0, again.layout_bottom_space.getLayoutParams().height);
    }

    @Test
    public void emptyListShowsTheEmptyView() throws Exception {
        Seed.call(akey, "deleteTag", "tag_id", work);
        Seed.call(akey, "deleteTag", "tag_id", home);
        TagActivity activity = Robolectric.buildActivity(TagActivity.class).setup().get();
        // With both tags deleted, the load ends with the empty view shown, and getArray is still
        // non-null.
        Host.until(() -> !activity.mRunningRefresh);
        assertEquals(View.VISIBLE, activity.layout_empty.getVisibility());
        assertNotNull(activity.getArray());
    }

    @Test
    public void anExpiredKeyReachesTheUserAsTheAppsMessage() {
        // A key the server does not accept makes the list show the app's key-expired text both in
        // a message box and as a toast.
        com.dalnolin.linktodo.application.Keys.setAKey(app, "stale");
        TagActivity activity = Robolectric.buildActivity(TagActivity.class).setup().get();
        String expired = app.getString(R.string.error_key_expired);
        Host.until(() -> expired.equals(Host.messageBox(activity)));
        assertEquals(expired, Host.toastText());
    }
}
