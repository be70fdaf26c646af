/*
 * Checks the clipboard watcher service. TagActivity starts it, the test builds the service from
 * that start intent, and each clip set on the clipboard then either starts a share chooser for the
 * URL in the text or starts nothing. A stored preference turns the sharing off.
 */
package com.dalnolin.linktodo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.dalnolin.linktodo.Host;
import com.dalnolin.linktodo._main.tag.TagActivity;
import com.dalnolin.linktodo.server.Seed;
import com.dalnolin.sdk.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CBWatcherServiceTest {
    Application app;
    ClipboardManager clipboard;

    @Before
    public void setUp() throws Exception {
        app = Host.start("device-clipboard");
        Seed.user(app, "device-clipboard");
        clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // the app starts the watcher from its tag list
        Robolectric.buildActivity(TagActivity.class).setup();
        // The captured start intent is reused, so the service runs with whatever extras
        // TagActivity gave it.
        Intent started = shadowOf(app).getNextStartedService();
        // startCommand runs before any clip is set, since the tests expect the watcher to react
        // right after setup.
        Robolectric.buildService(CBWatcherService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void aCopiedUrlOpensTheShareChooser() {
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "read this: https://news.example/story?id=7 later"));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Only the URL is shared, query string included, cut out of the words around it.
        assertEquals("https://news.example/story?id=7", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        clipboard.setPrimaryClip(ClipData.newPlainText("text", "no link here"));
        // Text with no URL starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void nothingOpensWhenAutoShareIsOff() {
        // With the auto-share preference set to true, even a bare URL starts nothing.
        PreferenceUtils.write(app, "SETTING_URL_AUTO_SHARE_OFF", true);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "https://news.example/story"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
