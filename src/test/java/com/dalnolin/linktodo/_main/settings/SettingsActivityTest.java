/*
 * Opens Settings from the tag list and checks each row: the uid shown and copied, the auto-share
 * switch stored as an inverted preference, the share, store, mail and document rows, the
 * data-transfer link, and the ad-removal purchase path. open waits until the billing manager has a
 * service, because the purchase rows depend on it. Grants go into Host.store before the activity
 * opens, so the billing check made at startup sees them.
 */
package com.dalnolin.linktodo._main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.dalnolin.linktodo.Host;
import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo._main.tag.TagActivity;
import com.dalnolin.linktodo.application.Keys;
import com.dalnolin.linktodo.server.Seed;
import com.dalnolin.linktodo.web.WebActivity;
import com.dalnolin.sdk.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * A fixed purchase record for the ad-removal product. The tests grant it with a signature they
     * expect not to verify.
     */
    static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.dalnolin.linktodo\",\"productId\":\"item_ad_removal\","
            + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token-1\"}";
    Application app;
    String akey;

    @Before
    public void setUp() throws Exception {
        app = Host.start("device-settings");
        akey = Seed.user(app, "device-settings");
    }

    /** Opens Settings from the tag list, as the app does. */
    SettingsActivity open() {
        // The tag list is built first so Settings is reached by its own button, as a user would
        // reach it.
        TagActivity tags = Robolectric.buildActivity(TagActivity.class).setup().get();
        tags.findViewById(R.id.btn_settings).performClick();
        SettingsActivity activity = Host.next(tags, SettingsActivity.class);
        // Waiting for getService keeps purchase rows from being clicked before billing is ready.
        Host.until(() -> activity.mBillingManager.getService() != null);
        return activity;
    }

    Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static WebView webView(WebActivity activity) {
        // WebActivity's WebView is the first child of container; its shadow reports the last
        // loaded URL.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
    }

    @Test
    public void uidIsShownAndCopiedAndAutoShareIsStored() {
        SettingsActivity activity = open();
        assertEquals(Keys.getUID(app), ((TextView) activity.findViewById(R.id.tv_uid)).getText().toString());
        assertEquals("Version 1.23", ((TextView) activity.findViewById(R.id.tv_app_ver)).getText().toString());
        activity.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the uid on the clipboard as the first item of the primary clip and confirms
        // with a toast.
        assertEquals(Keys.getUID(app), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.msg_copy_clipboard), Host.toastText());

        Switch autoShare = activity.findViewById(R.id.switch_onoff);
        // The switch starts checked while SETTING_URL_AUTO_SHARE_OFF is false; the stored flag is
        // always the inverse of the switch.
        assertTrue(autoShare.isChecked());
        autoShare.setChecked(false);
        assertTrue(PreferenceUtils.readBoolean(app, "SETTING_URL_AUTO_SHARE_OFF"));
        autoShare.setChecked(true);
        assertFalse(PreferenceUtils.readBoolean(app, "SETTING_URL_AUTO_SHARE_OFF"));
    }

    @Test
    public void rowsStartTheirIntents() {
        SettingsActivity activity = open();
        // setting_2 starts a chooser whose wrapped intent shares a store details link. setting_3
        // opens this package's store page, and setting_7 starts an rfc822 mail intent with the
        // default subject.
        activity.findViewById(R.id.setting_2).performClick();
        Intent share = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id="));
        activity.findViewById(R.id.setting_3).performClick();
        assertEquals("market://details?id=com.dalnolin.linktodo", started(activity).getDataString());
        activity.findViewById(R.id.setting_7).performClick();
        Intent email = started(activity);
        assertEquals("message/rfc822", email.getType());
        assertEquals(app.getString(R.string.msg_email_default), email.getStringExtra(Intent.EXTRA_SUBJECT));

        // setting_8 and setting_9 each start a WebActivity, which loads the legal notice and the
        // terms document from the document host.
        activity.findViewById(R.id.setting_8).performClick();
        WebActivity legal = Host.next(activity, WebActivity.class);
        assertEquals("http://app-host.example:8082/Document/legal_notice.html", shadowOf(webView(legal)).getLastLoadedUrl());
        activity.findViewById(R.id.setting_9).performClick();
        WebActivity terms = Host.next(activity, WebActivity.class);
        assertEquals("http://app-host.example:8082/Document/terms_of_service_ko.html", shadowOf(webView(terms)).getLastLoadedUrl());
    }

    @Test
    public void theDataTransferLinkReachesTheShareChooser() throws Exception {
        SettingsActivity activity = open();
        // setting_5 first asks for confirmation. After OK, the link arrives asynchronously,
        // wrapped in a chooser, with the transfer title as subject.
        activity.findViewById(R.id.setting_5).performClick();
        Host.clickMessageBox(activity, R.id.btn_ok);
        Host.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.title_transfer), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("https://YOUR_APP_CODE\\.app\\.goo\\.gl/[\\w-]{10}"));
    }

    @Test
    public void removingAdsFromTheUnpaidStoreIsRefused() {
        SettingsActivity activity = open();
        // With nothing granted in the store, the click is refused with the billing error text
        // followed by 01. No ad removal is stored and mIsBuying ends false.
        activity.findViewById(R.id.setting_6).performClick();
        assertEquals(app.getString(R.string.error_billing_action) + "01", Host.toastText());
        assertFalse(PreferenceUtils.readBoolean(app, "SETTING_AD_REMOVAL"));
        assertFalse(activity.mBillingManager.mIsBuying);
    }

    @Test
    public void aPurchaseWhoseSignatureDoesNotVerifyRemovesNoAds() {
        // A granted purchase whose signature does not verify is reported at startup with the
        // invalid-purchase toast.
        Host.store.grant(PURCHASE, "c2lnbmF0dXJl");
        SettingsActivity activity = open();
        Host.until(() -> app.getString(R.string.error_invalid_purchase).equals(Host.toastText()));

        activity.findViewById(R.id.setting_6).performClick();
        // Buying starts a store activity for result with request code 1001. Feeding the same
        // unverifiable purchase back through onActivityResult ends buying, leaves ad removal off
        // and leaves the result code at 0.
        assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", PURCHASE).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        activity.onActivityResult(1001, Activity.RESULT_OK, result);
        Host.until(() -> !activity.mBillingManager.mIsBuying);
        assertFalse(PreferenceUtils.readBoolean(app, "SETTING_AD_REMOVAL"));
        assertEquals(0, shadowOf(activity).getResultCode());
    }
}
