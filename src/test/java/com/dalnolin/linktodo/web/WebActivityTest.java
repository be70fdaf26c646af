package com.dalnolin.linktodo.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalnolin.linktodo.Host;
import com.dalnolin.linktodo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * A plain Activity is set up as the caller so that WebActivity.open has a context to start
     * from. The returned screen comes from Host.next for that caller, not from Robolectric's
     * builder.
     */
    WebActivity open(String url) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.open(caller, url);
        return Host.next(caller, WebActivity.class);
    }

    WebView webView(WebActivity activity) {
        // This assumes the WebView is the container's first child, so a layout that adds another
        // view first would break the cast.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
    }

    @Test
    public void theUrlGetsItsSchemeAndACloseFlagClosesIt() {
        WebActivity activity = open("example.com/notice");
        WebView webView = webView(activity);
        assertEquals("http://example.com/notice", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An ordinary navigation must leave the screen running; only the next URL, which carries
        // close=y, finishes it.
        client.onPageStarted(webView, "http://example.com/next", null);
        assertFalse(activity.isFinishing());
        client.onPageStarted(webView, "http://example.com/done?close=y", null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anHttpsUrlKeepsItsScheme() {
        assertEquals("https://example.com/", shadowOf(webView(open("https://example.com/"))).getLastLoadedUrl());
    }
}
