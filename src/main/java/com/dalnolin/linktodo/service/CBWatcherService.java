/*
 * Watches the clipboard from a started, unbound service and offers to share any URL that is
 * copied. The listener built in the instance initializer is added to the ClipboardManager in
 * onCreate and removed in onDestroy, and each clip change runs checkClipboard. Unless the
 * SETTING_URL_AUTO_SHARE_OFF preference is true, it takes the first item of a plain-text clip,
 * extracts a URL with AppUtils.extractUrl and opens the share chooser through
 * DeepLinkHelper.sendLink.
 */
package com.dalnolin.linktodo.service;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dalnolin.linktodo.application.AppUtils;
import com.dalnolin.linktodo.common.link.DeepLinkHelper;
import com.dalnolin.sdk.util.PreferenceUtils;
import com.dalnolin.sdk.util.StringUtils;

public class CBWatcherService extends Service
{
    private ClipboardManager.OnPrimaryClipChangedListener listener;
    {
        // Created once per service instance, so the same object is both registered and
        // unregistered.
        listener = () -> checkClipboard();
    }

    private void checkClipboard()
    {
        boolean flag = PreferenceUtils.readBoolean(getApplicationContext(), "SETTING_URL_AUTO_SHARE_OFF");
        if (!flag)
        {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null)
            {
                if (clipboard.hasPrimaryClip())
                {
                    ClipData clipData = clipboard.getPrimaryClip();
                    ClipDescription description = clipData.getDescription();
                    // Clips without a text/plain MIME type are skipped.
                    if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
                    {
                        if (clipData.getItemCount() > 0)
                        {
                            // Only the first item is checked; any further items in the clip are
                            // ignored.
                            ClipData.Item item = clipData.getItemAt(0);
                            if (item != null && item.getText() != null)
                            {
                                String text = item.getText().toString();
                                if (StringUtils.isNotEmpty(text))
                                {
                                    String addr = AppUtils.extractUrl(text);
                                    if (StringUtils.isNotEmpty(addr))
                                    {
                                        // Sent with no subject, only the extracted address as the
                                        // shared text.
                                        DeepLinkHelper.sendLink(getApplicationContext(), null, addr);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(listener);
    }

    @Override
    public void onDestroy()
    {
        // A recreated service registers its own listener, so this one goes with its service.
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(listener);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service after it is killed, and the new
        // instance registers its listener again in onCreate.
        return START_STICKY;
    }
}
