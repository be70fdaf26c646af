/*
 * Exercises the to-do writer, WriteToDoActivity, a three-step pager of URL, title and tag grid. It
 * runs against the app's in-process server and a MockWebServer that serves the pages the writer
 * previews. A URL typed or shared into the writer is fetched with redirects followed, and the
 * page's title and image are read into getToDoParams. Step 1 edits the title and step 2 picks the
 * tag, or a preset tag_id saves straight from step 1. Tests wait on mVisibleFragment and the
 * pager's fragments, since each step's view appears after paging, and finally check the saved
 * to-do on the server.
 */
package com.dalnolin.linktodo._main.write_todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalnolin.linktodo.Host;
import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo._main.todo.ToDoActivity;
import com.dalnolin.linktodo._main.write_tag.WriteTagActivity;
import com.dalnolin.linktodo.application.Keys;
import com.dalnolin.linktodo.server.Seed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class WriteToDoActivityTest {
    Application app;
    String akey, tag;
    /**
     * Serves the pages the writer fetches; each test gets a fresh server, shut down in tearDown.
     */
    MockWebServer pages;

    @Before
    public void setUp() throws Exception {
        app = Host.start("device-write-todo");
        akey = Seed.user(app, "device-write-todo");
        tag = Seed.tag(akey, "reading", 0xFF42A5F5);
        Seed.todo(akey, tag, "Older", "http://older.example");
        pages = new MockWebServer();
        pages.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The 200 ms header delay applies to every path, including the redirect and 404
                // answers.
                return page(request).setHeadersDelay(200, TimeUnit.MILLISECONDS);
            }

            // a network's delay: the screen is laid out before the page arrives
            MockResponse page(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/article.com":
                        // A URL ending in .com redirects to /final, so the writer must follow the
                        // redirect and keep the final URL.
                        return new MockResponse().setResponseCode(302).setHeader("Location", "/final");
                    case "/final":
                        // The page has both a title element and og:title and og:image tags; the
                        // tests expect the og values to win.
                        return new MockResponse().setBody("<html><head><title>Plain title</title>"
                                + "<meta property=\"og:title\" content=\"Og title\">"
                                + "<meta property=\"og:image\" content=\"" + pages.url("/og.png") + "\"></head><body></body></html>");
                    case "/plain":
                        // There are no og tags here; the test expects photo.jpg, not logo.gif, as
                        // the image, resolved against the page URL.
                        return new MockResponse().setBody("<html><head><title>Plain page</title></head>"
                                + "<body><img src=\"logo.gif\"><img src=\"photo.jpg\"></body></html>");
                    default:
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
        pages.start();
    }

    @After
    public void tearDown() throws Exception {
        pages.shutdown();
    }

    View page(WriteToDoActivity activity, int position) {
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so this
        // finds the step fragment at position without holding the adapter.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.layout_pager + ":" + position).getView();
    }

    /** Waits for the title step to show the title, as a user sees it before going on. */
    void untilTitleShows(WriteToDoActivity activity, String title) {
        // Both the visible step and its fragment view are checked, since the title field can be
        // read only once step 1 exists.
        Host.until(() -> activity.mVisibleFragment == 1 && page(activity, 1) != null
                && title.equals(((EditText) page(activity, 1).findViewById(R.id.ed_title)).getText().toString()));
    }

    void click(WriteToDoActivity activity, int position, int id) {
        page(activity, position).findViewById(id).performClick();
    }

    @Test
    public void aTypedUrlIsPreviewedAndSavedOnTopOfThePresetTag() throws Exception {
        Intent intent = new Intent(app, ToDoActivity.class).putExtra("tag_id", tag).putExtra("tag", "reading").putExtra("writer", true);
        ToDoActivity todos = Robolectric.buildActivity(ToDoActivity.class, intent).setup().get();
        Host.until(() -> todos.getArray() != null && todos.getArray().size() == 1);
        todos.findViewById(R.id.btn_add_todo).performClick();
        WriteToDoActivity activity = Host.next(todos, WriteToDoActivity.class);
        Host.until(() -> page(activity, 0) != null);
        // Opening the writer is expected to have logged at least once under the Answers tag.
        assertTrue(ShadowLog.getLogsForTag("Answers").size() > 0);

        EditText url = page(activity, 0).findViewById(R.id.ed_url);
        // Next with an empty URL raises a message box, not a toast; it is dismissed with its
        // cancel button.
        click(activity, 0, R.id.btn_next);
        Host.until(() -> app.getString(R.string.error_invalid_url_save).equals(Host.messageBox(activity)));
        Host.clickMessageBox(activity, R.id.btn_cancel);

        click(activity, 0, R.id.tv_http);
        url.getText().append(pages.url("/article").toString().substring("http://".length()));
        // The cursor is moved to the end first, so .com lands after /article.
        url.setSelection(url.length());
        click(activity, 0, R.id.tv_dot_com);
        assertEquals(pages.url("/article.com").toString(), url.getText().toString());
        click(activity, 0, R.id.btn_next);
        untilTitleShows(activity, "Og title");
        // After the redirect the stored URL is /final, not the typed one, and the image is the
        // og:image.
        assertEquals(pages.url("/final").toString(), activity.getToDoParams().getUrl());
        assertEquals(pages.url("/og.png").toString(), activity.getToDoParams().getImg());

        EditText title = page(activity, 1).findViewById(R.id.ed_title);
        // An empty title gets the title toast; the padded title below is saved trimmed, as My
        // title.
        title.setText("");
        click(activity, 1, R.id.btn_next);
        assertEquals(app.getString(R.string.error_title), Host.toastText());
        title.setText(" My title ");
        click(activity, 1, R.id.btn_next);
        Host.until(activity::isFinishing);
        // A preset tag_id lets Next on step 1 save and finish with result 9, without the tag grid.
        assertEquals(9, shadowOf(activity).getResultCode());

        shadowOf(todos).receiveResult(shadowOf(todos).getNextStartedActivityForResult().intent, 9, null);
        Host.until(() -> todos.getArray().size() == 2);
        assertEquals("My title", todos.getArray().get(0).getTitle());
        Map<String, Object> saved = Seed.todos(akey, tag).get(0);
        assertEquals(pages.url("/final").toString(), saved.get("url"));
        assertEquals(pages.url("/og.png").toString(), saved.get("img"));
    }

    @Test
    public void aSharedTextOpensTheWriterAndTheTagGridPicksAWritableTag() throws Exception {
        // A joined team tag, on which this customer is only a reader, gives the tag grid a cell
        // that must refuse the save.
        Seed.joinedTag(akey);

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at " + pages.url("/plain") + " today");
        // Resolving the SEND intent checks that the manifest routes shared plain text to the
        // writer.
        assertEquals(WriteToDoActivity.class.getName(),
                app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        WriteToDoActivity activity = Robolectric.buildActivity(WriteToDoActivity.class, send.setClass(app, WriteToDoActivity.class)).setup().get();
        // The URL is cut out of the words Look at and today around it, and its page is fetched
        // straight into step 1.
        untilTitleShows(activity, "Plain page");
        assertEquals(pages.url("/photo.jpg").toString(), activity.getToDoParams().getImg());

        // Holding io lets the test see the state right after the grid's reload is handed to the
        // main thread.
        Host.holdIo();
        click(activity, 1, R.id.btn_next);
        Host.until(() -> activity.mVisibleFragment == 2 && page(activity, 2) != null);
        Host.runHeldIo();
        // the io thread only handed the reload on: nothing is refreshing yet
        assertFalse(((ViewGroup) page(activity, 2).findViewById(R.id.swipe))
                .onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        RecyclerView grid = page(activity, 2).findViewById(R.id.list);
        // The grid holds three cells, and the last must be bound before it can be clicked.
        Host.until(() -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(2) != null);

        // Cell 1 is the joined team tag: the writer-permission toast appears and the writer stays
        // open.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_frame).performClick();
        assertEquals(app.getString(R.string.error_writer_permission), Host.toastText());
        assertFalse(activity.isFinishing());

        // Cell 0 starts WriteTagActivity instead of saving.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_frame).performClick();
        assertEquals(WriteTagActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Cell 2 is the reading tag, so saving finishes the writer and stores the page's title and
        // the shared URL.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout_frame).performClick();
        Host.until(activity::isFinishing);
        List<Map<String, Object>> saved = Seed.todos(akey, tag);
        assertEquals("Plain page", saved.get(0).get("title"));
        assertEquals(pages.url("/plain").toString(), saved.get(0).get("url"));
    }

    @Test
    public void aMemberWhoLostWriterPermissionCannotSave() throws Exception {
        String[] owner = Seed.joinedTag(akey);
        String team = owner[1];
        // The owner grants writer permission first, so the writer can be opened on the team tag.
        Seed.call(owner[0], "changeWriterPermissionTag", "flag", "ADD", "tag_id", team, "uid", Keys.getUID(app));
        // The title extra is kept over the fetched page title, which is why step 1 shows Kept
        // rather than Plain page.
        Intent intent = new Intent(app, WriteToDoActivity.class).putExtra("tag_id", team).putExtra("title", "Kept");
        WriteToDoActivity activity = Robolectric.buildActivity(WriteToDoActivity.class, intent).setup().get();
        Host.until(() -> page(activity, 0) != null);
        ((EditText) page(activity, 0).findViewById(R.id.ed_url)).setText(pages.url("/plain").toString());
        click(activity, 0, R.id.btn_next);
        untilTitleShows(activity, "Kept");

        // Removing the permission after the title step shows the check happens at save time: an
        // invalid-tag toast appears, the writer stays open and the owner's tag gets no to-do.
        Seed.call(owner[0], "changeWriterPermissionTag", "flag", "REMOVE", "tag_id", team, "uid", Keys.getUID(app));
        click(activity, 1, R.id.btn_next);
        Host.until(() -> app.getString(R.string.error_invalid_tag).equals(Host.toastText()));
        assertFalse(activity.isFinishing());
        assertTrue(Seed.todos(owner[0], team).isEmpty());
    }
}
