/*
 * Registers a record with the backend, turns the returned "_id" into a Firebase dynamic link and
 * hands back a shortened link; it also shares a URL through the system chooser. Both make methods
 * follow the same path. An ApiClient call is enqueued, the JSON body's "_id" is appended as an id
 * query to a base URL, and a long dynamic-link URI with Android and iOS parameters is built
 * locally. A second asynchronous Firebase request then shortens it. The ResultListener gets true
 * with the short link, or false with null when the backend call, the long URI or the shortening
 * fails.
 */
package com.dalnolin.linktodo.common.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo.application.AppUtils;
import com.dalnolin.linktodo.application.Keys;
import com.dalnolin.linktodo.network.AbstractResponseCallback;
import com.dalnolin.linktodo.network.ApiClient;
import com.dalnolin.sdk.log.Logger;
import com.dalnolin.sdk.json.JsonUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

public class DeepLinkHelper
{
    Activity mContext;

    /**
     * Callback for both link builders; deepLink is null on every path where isSuccess is false.
     */
    public interface ResultListener
    {
        void OnResult(boolean isSuccess, String deepLink);
    }

    /**
     * Registers a data-transfer record keyed by the stored key and user id, then reports a short
     * link pointing at AppUtils.DEEP_LINK_DATA_TRANSFER with the new record's id.
     */
    public static void makeDataTransferDeepLink(final Activity context, final ResultListener listener)
    {
        ApiClient.call().registDataTransfer(Keys.getAKey(context), Keys.getUID(context))
                .enqueue(new AbstractResponseCallback(context, true)
        {
            @Override
            public void onResponse(boolean isSuccess, String body, String errorMessage)
            {
                if (isSuccess)
                {
                    // The response's "_id" becomes the link's id query, so an _id of abc gives the
                    // data-transfer base followed by ?id=abc.
                    final String value = JsonUtils.read(body, "_id");
                    String longLink = String.format("%s?id=%s", AppUtils.DEEP_LINK_DATA_TRANSFER, value);
                    // Building the long link is local and makes no network call; the iOS
                    // parameters carry a fallback landing page for devices without the app.
                    Uri dynamicLinkUri = FirebaseDynamicLinks.getInstance()
                            .createDynamicLink()
                            .setLink(Uri.parse(longLink))
                            .setDynamicLinkDomain("YOUR_APP_CODE.app.goo.gl")
                            .setAndroidParameters(
                                    new DynamicLink.AndroidParameters.Builder()
                                            .build())
                            .setIosParameters(
                                    new DynamicLink.IosParameters.Builder("")
                                            .setFallbackUrl(Uri.parse("http://app-host.example:8082/landing_ios"))
                                            .build())
                            .buildDynamicLink()
                            .getUri();
                    Logger.e("dynamicLinkUri  " + dynamicLinkUri.toString());

                    if (dynamicLinkUri == null)
                    {
                        listener.OnResult(false, null);
                    }
                    else
                    {
                        // Shortening is a network Task, and both listeners are scoped to the
                        // activity, so they are removed when that activity stops.
                        FirebaseDynamicLinks
                                .getInstance()
                                .createDynamicLink()
                                .setLongLink(dynamicLinkUri)
                                .buildShortDynamicLink()
                                .addOnFailureListener(context, new OnFailureListener()
                                {
                                    @Override
                                    public void onFailure(@NonNull Exception e)
                                    {
                                        // Only logs; the complete listener below also runs for a
                                        // failed task and reports false.
                                        e.printStackTrace();
                                    }
                                })
                                .addOnCompleteListener(context, task -> {
                                    boolean isLinkCreated = task.isSuccessful();
                                    // getResult is read only when the task succeeded, since a
                                    // failed task has no short link to give.
                                    listener.OnResult(
                                            isLinkCreated,
                                            (isLinkCreated) ? task.getResult().getShortLink().toString() : null);
                                });
                    }
                }
                else
                {
                    // A failed backend call never reaches Firebase; the listener is told at once.
                    listener.OnResult(false, null);
                }
            }
        });
    }

    /**
     * Same flow as the data-transfer link, but it registers the given content as a share record
     * and links under the fixed share host; failures arrive only through the complete listener.
     */
    public static void makeDeepLink(final Activity context, final String content, final ResultListener listener)
    {
        ApiClient.call().registShare(Keys.getAKey(context), content).enqueue(new AbstractResponseCallback(context, true)
        {
            @Override
            public void onResponse(boolean isSuccess, String body, String errorMessage)
            {
                if (isSuccess)
                {
                    final String value = JsonUtils.read(body, "_id");
                    String longLink = String.format("%s?id=%s", "http://share.app-host.example", value);
                    Uri dynamicLinkUri = FirebaseDynamicLinks.getInstance()
                            .createDynamicLink()
                            .setLink(Uri.parse(longLink))
                            .setDynamicLinkDomain("YOUR_APP_CODE.app.goo.gl")
                            .setAndroidParameters(
                                    new DynamicLink.AndroidParameters.Builder().build())
                            .setIosParameters(
                                    new DynamicLink.IosParameters.Builder("")
                                    .setFallbackUrl(Uri.parse("http://app-host.example:8082/landing_ios"))
                                    .build())
                            .buildDynamicLink()
                            .getUri();

                    if (dynamicLinkUri == null)
                    {
                        listener.OnResult(false, null);
                    }
                    else
                    {
                        FirebaseDynamicLinks
                                .getInstance()
                                .createDynamicLink()
                                .setLongLink(dynamicLinkUri)
                                .buildShortDynamicLink()
                                .addOnCompleteListener(context, task -> {
                                    boolean isLinkCreated = task.isSuccessful();
                                    // Stays null unless shortening succeeded, so both the log and
                                    // the listener get null on failure.
                                    String resultLink = null;
                                    if (isLinkCreated)
                                    {
                                        resultLink = task.getResult().getShortLink().toString();
                                    }
                                    Logger.e("uri " + resultLink);
                                    listener.OnResult(isLinkCreated, resultLink);
                                });
                    }
                }
                else
                {
                    listener.OnResult(false, null);
                }
            }
        });
    }

    /**
     * Opens the system share chooser with url as plain text; subject may be null, as the clipboard
     * service passes it.
     */
    public static boolean sendLink(Context context, String subject, String url)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, url);

        // 만약 Activity 가 아닌 application context 를 받으면 아래와 같이 flag 를 설정해야 Error 가 발생하지 않는다.
        // java.lang.RuntimeException: Calling startActivity() from outside of an Activity  context requires the FLAG_ACTIVITY_NEW_TASK flag. Is this really what you want?
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK, on the chooser that is started too, lets callers pass an application context,
        // as the clipboard service does.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        return false;
    }
}
