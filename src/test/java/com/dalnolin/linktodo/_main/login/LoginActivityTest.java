/*
 * Starts the login screen through launcher and deep-link intents and checks where the app goes
 * next. A normal start reaches the tag list; a forced update offers the store or quits; a shutdown
 * message closes the app; data-transfer and shared-tag links are handled. Server behaviour is set
 * through Host.SERVER fields, and data through Seed, before the activity is built, because the
 * checks run during startup. Tests wait for a started activity, a message box or a toast rather
 * than for fixed delays.
 */
package com.dalnolin.linktodo._main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.dalnolin.linktodo.Host;
import com.dalnolin.linktodo._main.tag.TagActivity;
import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo.application.AppUtils;
import com.dalnolin.linktodo.application.Keys;
import com.dalnolin.linktodo.server.Seed;
import com.dalnolin.sdk.json.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.start("device-login");
    }

    LoginActivity launch() {
        // ACTION_MAIN with the launcher category matches a tap on the app icon; the class is set
        // so Robolectric builds LoginActivity directly.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoginActivity.class);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    LoginActivity deepLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the implicit intent first proves the manifest routes the URL to LoginActivity;
        // only then is the class fixed for building.
        assertEquals(LoginActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        intent.setClass(app, LoginActivity.class);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void startChecksVersionLogsInAndOpensTheTagList() {
        LoginActivity login = launch();
        Host.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        TagActivity tags = Host.next(login, TagActivity.class);
        assertTrue(login.isFinishing());
        // A fresh start leaves a six-character uid and a non-empty key stored. The empty view then
        // shows, because the new account has no tags.
        assertEquals(6, Keys.getUID(app).length());
        assertFalse(Keys.getAKey(app).isEmpty());
        Host.until(() -> tags.findViewById(com.dalnolin.linktodo.R.id.layout_empty).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void aStoredKeyLogsInItsOwnAccount() throws Exception {
        String[] mine = Seed.login("device-before");
        // A key stored from another login before launch makes the app log into that account, so
        // the stored uid afterwards equals that login's element 1.
        Keys.setAKey(app, mine[0]);
        LoginActivity login = launch();
        Host.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(mine[1], Keys.getUID(app));
    }

    @Test
    public void aForcedUpdateOffersTheStoreOrQuits() {
        // With a newer version code and forced update, OK opens the store page for this package
        // and finishes, after which AppUtils.AppVersion reads 13. A second launch shows the box
        // again, and cancel finishes without starting anything.
        Host.SERVER.verCode = 13;
        Host.SERVER.forceUpdate = true;
        LoginActivity login = launch();
        Host.until(() -> app.getString(R.string.msg_new_version).equals(Host.messageBox(login)));
        Host.clickMessageBox(login, R.id.btn_ok);
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals("market://details?id=com.dalnolin.linktodo", store.getDataString());
        assertTrue(login.isFinishing());
        assertEquals(13, AppUtils.AppVersion.get(app));

        LoginActivity again = launch();
        Host.until(() -> Host.messageBox(again) != null);
        Host.clickMessageBox(again, R.id.btn_cancel);
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aShutdownMessageClosesTheApp() {
        // The box shows the server's text. OK finishes with no next screen, and the stored key
        // stays empty.
        Host.SERVER.shutdownMsg = "Closed for maintenance";
        LoginActivity login = launch();
        Host.until(() -> "Closed for maintenance".equals(Host.messageBox(login)));
        Host.clickMessageBox(login, R.id.btn_ok);
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", Keys.getAKey(app));
    }

    @Test
    public void theDataTransferLinkMovesTheOtherCustomersTags() throws Exception {
        String[] old = Seed.login("old-phone");
        String tag = Seed.tag(old[0], "moved", 0xFF42A5F5);
        // registDataTransfer on the old login returns JSON whose _id goes into the link. Following
        // the link moves the old account's only tag to this device, leaves the old account with
        // none, and writes at least one log line under the checked tag.
        String id = JsonUtils.read(Seed.call(old[0], "registDataTransfer", "uid", old[1]), "_id");
        LoginActivity login = deepLink("http://app.maker.example/datatransfer?id=" + id);
        Host.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        TagActivity tags = Host.next(login, TagActivity.class);
        Host.until(() -> tags.getArray().size() == 1);
        assertEquals(tag, tags.getArray().get(0).get_id());
        assertTrue(Seed.tags(old[0]).isEmpty());
        assertFalse(ShadowLog.getLogsForTag("Answers").isEmpty());

        // The same id used a second time is refused as expired, so a transfer link works once.
        LoginActivity reused = deepLink("http://app.maker.example/datatransfer?id=" + id);
        Host.until(() -> app.getString(R.string.error_transfer_expired).equals(Host.toastText()));
    }

    @Test
    public void theSharedTagLinkJoinsAnOpenTagAndNotAClosedOne() throws Exception {
        String[] owner = Seed.login("owner-phone");
        String tag = Seed.tag(owner[0], "team", 0xFF66BB6A);
        String id = JsonUtils.read(Seed.call(owner[0], "registShare", "tag_id", tag), "_id");

        // A share id for a tag that is not open yields the private-tag toast. The app still moves
        // on to another screen, but adds no tag.
        LoginActivity closed = deepLink("http://share.app-host.example?id=" + id);
        Host.until(() -> app.getString(R.string.error_private_tag).equals(Host.toastText()));
        Host.until(() -> shadowOf(closed).getNextStartedActivity() != null);
        assertTrue(Seed.tags(Keys.getAKey(app)).isEmpty());

        // After changeOpenTag with flag Y, the same link adds the tag to this account without
        // writer permission.
        Seed.call(owner[0], "changeOpenTag", "tag_id", tag, "flag", "Y");
        LoginActivity open = deepLink("http://share.app-host.example?id=" + id);
        Host.until(() -> shadowOf(open).peekNextStartedActivity() != null);
        TagActivity tags = Host.next(open, TagActivity.class);
        Host.until(() -> tags.getArray().size() == 1);
        assertEquals(tag, tags.getArray().get(0).get_id());
        assertFalse(tags.getArray().get(0).isWriter());
        assertFalse(ShadowLog.getLogsForTag("Answers").isEmpty());
    }
}
