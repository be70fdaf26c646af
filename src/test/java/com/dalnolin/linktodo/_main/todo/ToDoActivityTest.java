package com.dalnolin.linktodo._main.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.dalnolin.linktodo._main.invite.InviteActivity;
import com.dalnolin.linktodo._main.tag.TagActivity;
import com.dalnolin.linktodo._main.todo.adapter.TodoAdapter;
import com.dalnolin.linktodo._main.todo.adapter.TodoTouchCallback;
import com.dalnolin.linktodo._main.write_todo.WriteToDoActivity;
import com.dalnolin.linktodo.common.custom.LoadingDialog;
import com.dalnolin.linktodo.server.Seed;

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
public class ToDoActivityTest {
    Application app;
    /**
     * akey is the logged-in customer's key, tag is the id of the one seeded tag, and first and
     * second are the ids of its two to-dos.
     */
    String akey, tag, first, second;

    /**
     * Seeds one device login, one tag and two to-dos. Second is made before First because each new
     * to-do lands on top, so the list reads First at position 0 and Second at position 1.
     */
    @Before
    public void setUp() throws Exception {
        app = Host.start("device-todo");
        akey = Seed.user(app, "device-todo");
        tag = Seed.tag(akey, "read", 0xFF42A5F5);
        second = Seed.todo(akey, tag, "Second", "http://second.example");
        first = Seed.todo(akey, tag, "First", "http://first.example/page");
    }

    /** Opens the tag's to-dos as the tag list does, by tapping its row. */
    ToDoActivity open() {
        return open(2);
    }

    /**
     * Waits for exactly count to-dos with no refresh still running, so a test that seeds extra
     * to-dos must pass the new total, as the three-item case does.
     */
    ToDoActivity open(int count) {
        TagActivity tags = Robolectric.buildActivity(TagActivity.class).setup().get();
        // The tag row has to be bound before its view holder can be looked up and clicked.
        Host.until(() -> tags.getArray().size() == 1);
        RecyclerView list = tags.findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_frame).performClick();
        // Host.next takes the activity that the tap started from tags, so the intent extras come
        // from TagActivity rather than from the test.
        ToDoActivity todos = Host.next(tags, ToDoActivity.class);
        Host.until(() -> todos.getArray() != null && todos.getArray().size() == count && !todos.mRunningRefresh);
        return todos;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, which makes this
     * throw; callers first wait for the array to hold the row.
     */
    View row(ToDoActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }


    @Test
    public void listShowsTheTagsToDosAndTapOpensTheLink() {
        ToDoActivity activity = open();
        // The title bar prefixes the tag name with #, so the tag seeded as read shows #read.
        assertEquals("#read", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("First", ((TextView) row(activity, 0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Second", ((TextView) row(activity, 1).findViewById(R.id.tv_title)).getText().toString());
        row(activity, 0).findViewById(R.id.layout_frame).performClick();
        // Tapping a row's frame starts an ACTION_VIEW intent with the to-do's URL, while the share
        // button wraps a text intent in a chooser whose EXTRA_INTENT carries the URL.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://first.example/page", view.getDataString());
        row(activity, 1).findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://second.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aToDoWithoutAUrlToastsInsteadOfOpening() throws Exception {
        // The new to-do has an empty URL and, being newest, takes position 0, which is why the
        // total passed to open is 3 and row 0 is tapped.
        Seed.todo(akey, tag, "No link", "");
        ToDoActivity activity = open(3);
        row(activity, 0).findViewById(R.id.layout_frame).performClick();
        // The toast is the formatted invalid-URL message with the empty URL filled in.
        assertEquals(app.getString(R.string.error_invalid_url, ""), Host.toastText());
    }

    @Test
    public void theFirstLoadIsHandedToTheMainThread() throws Exception {
        // With io work held, setup cannot finish the first load until the held work is run by hand
        // below.
        Host.holdIo();
        Intent intent = new Intent(app, ToDoActivity.class).putExtra("tag_id", tag).putExtra("tag", "read").putExtra("writer", true);
        ToDoActivity activity = Robolectric.buildActivity(ToDoActivity.class, intent).setup().get();
        Host.runHeldIo();
        // the io thread only handed the load on
        assertFalse(activity.mRunningRefresh);
        // The list fills only after the main thread processes what the io thread handed on.
        Host.until(() -> activity.getArray() != null && activity.getArray().size() == 2);
    }

    @Test
    public void twoQuickLoadingRequestsCloseTogether() {
        ToDoActivity activity = open();
        // Two shows followed by one hide are expected to leave no LOADING fragment, so a hide is
        // not counted against each show.
        LoadingDialog.show(activity, true);
        LoadingDialog.show(activity, true);
        LoadingDialog.show(activity, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("LOADING"));
    }

    @Test
    public void checkingAToDoMarksItDone() throws Exception {
        ToDoActivity activity = open();
        row(activity, 0).findViewById(R.id.btn_check).performClick();
        // Advances the main looper clock by 300 ms so work posted with that delay after the check
        // click runs before the wait below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Host.until(() -> activity.getArray().get(0).isComplete() && !activity.mRunning);
        assertEquals(true, Seed.todos(akey, tag).get(0).get("complete"));
        // The check also sets the activity's result code to 11.
        assertEquals(11, shadowOf(activity).getResultCode());
    }

    @Test
    public void droppingOnDeleteRemovesTheToDo() throws Exception {
        ToDoActivity activity = open();
        // Host.dropOn drags row 0, which is First, onto the delete target; afterwards the server
        // and the local array must both hold only Second.
        Host.dropOn(activity, row(activity, 0), activity.layout_delete);
        Host.until(() -> !activity.mRunning && !activity.mRunningRefresh);
        List<Map<String, Object>> left = Seed.todos(akey, tag);
        assertEquals(1, left.size());
        assertEquals(second, left.get(0).get("_id"));
        assertEquals(1, activity.getArray().size());
    }

    @Test
    public void droppingOnChangeOpensTheWriterWithTheToDo() {
        ToDoActivity activity = open();
        // Dropping on the change target starts WriteToDoActivity for editing: the extras carry the
        // to-do's id, tag, URL and title, and isnew is false.
        Host.dropOn(activity, row(activity, 0), activity.layout_change);
        Intent writer = shadowOf(activity).getNextStartedActivity();
        assertEquals(WriteToDoActivity.class.getName(), writer.getComponent().getClassName());
        assertEquals(first, writer.getStringExtra("todo_id"));
        assertEquals(tag, writer.getStringExtra("tag_id"));
        assertEquals("http://first.example/page", writer.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("First", writer.getStringExtra("title"));
        assertFalse(writer.getBooleanExtra("isnew", true));
    }

    @Test
    public void dragReordersAndTheServerKeepsTheOrder() throws Exception {
        ToDoActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.list);
        // A new callback over the list's own adapter replays a drag by hand: onMove moves row 0
        // onto row 1, and clearView ends the drag, after which the new order is expected on the
        // server.
        TodoTouchCallback callback = new TodoTouchCallback((TodoAdapter) list.getAdapter(), true);
        RecyclerView.ViewHolder moved = list.findViewHolderForAdapterPosition(0);
        callback.onMove(list, moved, list.findViewHolderForAdapterPosition(1));
        callback.clearView(list, moved);
        // mRunning clears once the reorder request is done, so the server is read only after it.
        Host.until(() -> !activity.mRunning);
        assertEquals(second, Seed.todos(akey, tag).get(0).get("_id"));
        assertEquals(first, Seed.todos(akey, tag).get(1).get("_id"));
    }

    @Test
    public void readersCanNeitherAddNorCheckAndInviteOpensMembers() throws Exception {
        // joinedTag returns the owner's akey and the shared tag id, and leaves this customer a
        // reader of that tag, not a writer.
        String[] owner = Seed.joinedTag(akey);
        String shared = owner[1];
        Seed.todo(owner[0], shared, "Team link", "http://team.example");
        // Building the screen directly with writer false hides each row's check icon and turns the
        // add button into a permission toast, while open true is passed on to InviteActivity.
        Intent intent = new Intent(app, ToDoActivity.class).putExtra("tag_id", shared).putExtra("tag", "team").putExtra("writer", false).putExtra("open", true);
        ToDoActivity activity = Robolectric.buildActivity(ToDoActivity.class, intent).setup().get();
        Host.until(() -> activity.getArray() != null && activity.getArray().size() == 1);
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.iv_check).getVisibility());
        activity.findViewById(R.id.btn_add_todo).performClick();
        assertEquals(app.getString(R.string.error_writer_permission), Host.toastText());
        activity.findViewById(R.id.btn_invite).performClick();
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), invite.getComponent().getClassName());
        assertTrue(invite.getBooleanExtra("open", false));
    }

    @Test
    public void aNewToDoFromTheWriterGoesOnTop() throws Exception {
        ToDoActivity activity = open();
        activity.findViewById(R.id.btn_add_todo).performClick();
        Intent writer = shadowOf(activity).getNextStartedActivity();
        assertEquals(tag, writer.getStringExtra("tag_id"));
        // The third to-do is seeded straight on the server, as if the writer had saved it, before
        // the result reaches the activity.
        String third = Seed.todo(akey, tag, "Third", "http://third.example");
        // Result code 9 for request 1000 makes the activity reload, and the newest to-do, Third,
        // must come back at position 0.
        activity.onActivityResult(1000, 9, null);
        Host.until(() -> activity.getArray().size() == 3 && !activity.mRunningRefresh);
        assertEquals(third, activity.getArray().get(0).get_id());
    }
}
