/*
 * Drives the members screen of a shared tag through the app's own navigation and checks both what
 * it shows and what it changes on the server, read back through Seed. setUp creates this device's
 * user and a tag, logs in two other devices and invites one of them, so every test starts with the
 * owner and one member. The helpers open the screen from the to-do list, pick list rows, and open
 * and fill the add dialog. Tests wait on the activity's mRunning and mRunningRefresh flags or on
 * the adapter count before asserting.
 */
package com.dalnolin.linktodo._main.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnolin.linktodo.Host;
import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo._main.todo.ToDoActivity;
import com.dalnolin.linktodo.application.Keys;
import com.dalnolin.linktodo.server.Seed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {
    /**
     * app is returned by Host.start; akey and myUid belong to this device's user.
     */
    Application app;
    String akey, myUid, tag;
    /**
     * Each holds what Seed.login returns: element 1 is used as the uid, and element 0 is passed
     * wherever an akey goes.
     */
    String[] friend, other;

    @Before
    public void setUp() throws Exception {
        app = Host.start("device-invite");
        akey = Seed.user(app, "device-invite");
        myUid = Keys.getUID(app);
        tag = Seed.tag(akey, "team", 0xFF66BB6A);
        friend = Seed.login("device-friend");
        other = Seed.login("device-other");
        // This call with the friend's uid is what makes the list start at two rows: the owner,
        // then the friend.
        Seed.call(akey, "changeInviteUser", "type", "1", "tag_id", tag, "uid", friend[1]);
    }

    /** Opens the members screen from the tag's to-dos, as the app does. */
    InviteActivity open(boolean writer) {
        // writer travels through the to-do screen, so the members screen is opened with that flag
        // the same way the app starts it.
        Intent intent = new Intent(app, ToDoActivity.class).putExtra("tag_id", tag).putExtra("tag", "team").putExtra("writer", writer);
        ToDoActivity todos = Robolectric.buildActivity(ToDoActivity.class, intent).setup().get();
        todos.findViewById(R.id.btn_invite).performClick();
        InviteActivity activity = Host.next(todos, InviteActivity.class);
        // The wait needs both the refresh flag down and at least one row, so the adapter is never
        // read before its first fill.
        Host.until(() -> !activity.mRunningRefresh && activity.mAdapter.getItemCount() > 0);
        return activity;
    }

    View row(InviteActivity activity, int position) {
        // findViewHolderForAdapterPosition gives null for rows not laid out, so this helper only
        // works for rows on screen; with two or three rows, that holds here.
        return ((RecyclerView) activity.findViewById(R.id.list)).findViewHolderForAdapterPosition(position).itemView;
    }

    Dialog addDialog(InviteActivity activity) {
        activity.findViewById(R.id.btn_add).performClick();
        // The dialog lives in a fragment tagged INVITATION, and the wait covers the time until
        // that fragment can be found after the click.
        Host.until(() -> activity.getFragmentManager().findFragmentByTag("INVITATION") != null);
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("INVITATION")).getDialog();
    }

    void add(Dialog dialog, String uid) {
        ((EditText) dialog.findViewById(R.id.ed_uid)).setText(uid);
        // The same dialog is reused across calls: each call replaces the text and presses OK.
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void membersShowWithTheOwnerFirstAndAUidIsAdded() throws Exception {
        InviteActivity activity = open(true);
        assertEquals(2, activity.mAdapter.getItemCount());
        assertEquals(app.getString(R.string.uid_admin_text, myUid), ((TextView) row(activity, 0).findViewById(R.id.tv_uid)).getText().toString());
        assertEquals(friend[1], ((TextView) row(activity, 1).findViewById(R.id.tv_uid)).getText().toString());

        Dialog dialog = addDialog(activity);
        // A space alone counts as empty. A lower-cased member uid is still refused as existing, so
        // the duplicate check ignores case. Only the unknown uid reaches the server, and its
        // refusal leaves the dialog open.
        add(dialog, " ");
        assertEquals(app.getString(R.string.error_empty_uid), Host.toastText());
        add(dialog, friend[1].toLowerCase());
        assertEquals(app.getString(R.string.error_exist_uid), Host.toastText());
        add(dialog, "NOBODY");
        Host.until(() -> app.getString(R.string.error_invalid_customer).equals(Host.toastText()));
        assertTrue(dialog.isShowing());

        // A known uid in lower case is accepted: the list grows to three, the dialog closes, the
        // result code becomes 11, and the server's invite list has three entries.
        add(dialog, other[1].toLowerCase());
        Host.until(() -> activity.mAdapter.getItemCount() == 3);
        assertFalse(dialog.isShowing());
        assertEquals(11, shadowOf(activity).getResultCode());
        assertEquals(3, new com.google.gson.Gson().fromJson(Seed.call(akey, "getInviteList", "tag_id", tag), List.class).size());
    }

    @Test
    public void theOwnerRemovesAMemberAndGivesWriterPermission() throws Exception {
        InviteActivity activity = open(true);
        // Permission and delete each ask for confirmation in a message box. The effect is read on
        // the friend's side through Seed.tags with the friend's element 0: writer turns true, and
        // after the delete the friend has no tags.
        row(activity, 1).findViewById(R.id.btn_permission).performClick();
        Host.clickMessageBox(activity, R.id.btn_ok);
        Host.until(() -> !activity.mRunning && !activity.mRunningRefresh);
        assertEquals(true, Seed.tags(friend[0]).get(0).get("writer"));

        row(activity, 1).findViewById(R.id.btn_delete).performClick();
        Host.clickMessageBox(activity, R.id.btn_ok);
        Host.until(() -> activity.mAdapter.getItemCount() == 1);
        assertTrue(Seed.tags(friend[0]).isEmpty());
    }

    @Test
    public void theOpenSwitchOpensTheTagOnTheServer() throws Exception {
        InviteActivity activity = open(true);
        // Checking the switch sends the open change. The server then reports the tag open, and the
        // result intent carries open true for the screen that started this one.
        activity.switch_share.setChecked(true);
        Host.until(() -> !activity.mRunning);
        List<Map<String, Object>> tags = Seed.tags(akey);
        assertEquals(true, tags.get(0).get("open"));
        assertEquals(11, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("open", false));
    }

    @Test
    public void aDroppedOrRefusedOpenChangeSetsTheSwitchBack() throws Exception {
        InviteActivity activity = open(true);
        add(addDialog(activity), other[1]);
        // Right after an add is sent, checking the switch leaves it unchecked at once, before the
        // list reaches three rows.
        activity.switch_share.setChecked(true);
        assertFalse(activity.switch_share.isChecked());
        Host.until(() -> activity.mAdapter.getItemCount() == 3);

        Seed.call(akey, "deleteTag", "tag_id", tag);
        // Once the tag is deleted on the server, the open change fails; the switch is set back and
        // the result intent carries open false.
        activity.switch_share.setChecked(true);
        Host.until(() -> !activity.mRunning);
        assertFalse(activity.switch_share.isChecked());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("open", true));
    }

    @Test
    public void theFirstLoadIsHandedToTheMainThread() throws Exception {
        // holdIo keeps background work back until runHeldIo. This lets the test see the state
        // right after the io step runs, before the rows arrive.
        Host.holdIo();
        Intent intent = new Intent(app, InviteActivity.class).putExtra("tag_id", tag).putExtra("tag", "team").putExtra("writer", true);
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        Host.runHeldIo();
        // the io thread only handed the load on
        assertFalse(activity.mRunningRefresh);
        Host.until(() -> activity.mAdapter.getItemCount() == 2);
    }

    @Test
    public void theInvitationLinkReachesTheShareChooser() throws Exception {
        InviteActivity activity = open(true);
        activity.findViewById(R.id.btn_invitation).performClick();
        // The link is produced asynchronously, so the test waits for a started activity. That
        // activity is a chooser; its EXTRA_INTENT holds the send intent with the tag name in the
        // subject and the link as text.
        Host.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.title_share, "#team"), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The link must match a fixed pattern that ends in ten word or dash characters.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("https://YOUR_APP_CODE\\.app\\.goo\\.gl/[\\w-]{10}"));
    }

    @Test
    public void aMemberOnlySeesPermissionsAndNoOpenSwitch() throws Exception {
        // Seed.user is called again with the friend's device before the screen is opened as a
        // non-writer. The share area and the row delete buttons are hidden, and the permission
        // button only shows a toast.
        Seed.user(app, "device-friend");
        InviteActivity activity = open(false);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_share).getVisibility());
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.btn_delete).getVisibility());
        row(activity, 1).findViewById(R.id.btn_permission).performClick();
        assertEquals(app.getString(R.string.error_user_writer_permission1), Host.toastText());
    }
}
