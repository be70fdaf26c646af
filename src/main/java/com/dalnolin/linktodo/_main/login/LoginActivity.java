/*
 * Startup screen that checks the server's version reply, then logs in automatically and sends the
 * user to the tag screen or to a deep-link request. checkVersion runs first. A shutdown message, a
 * failed call or a forced update stops the flow there, and closing the dialog ends the activity.
 * Otherwise loginAccount stores the returned key and UID, and handleDeepLink decides whether a
 * link request or the plain TagActivity launch finishes this screen. mRunningLogin keeps a second
 * login call from starting while one is pending.
 */
package com.dalnolin.linktodo._main.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo._main.tag.TagActivity;
import com.dalnolin.linktodo.application.AppUtils;
import com.dalnolin.linktodo.application.Keys;
import com.dalnolin.linktodo.common.dialog.MessageBox;
import com.dalnolin.linktodo.common.model.UserInfo;
import com.dalnolin.linktodo.common.custom.LoadingDialog;
import com.dalnolin.linktodo.network.AbstractResponseCallback;
import com.dalnolin.linktodo.network.ApiClient;
import com.dalnolin.linktodo.network.ResponseCallback;
import com.dalnolin.linktodo.util.MarketUtils;
import com.dalnolin.sdk.activity.PermissionActivity;
import com.dalnolin.sdk.log.Logger;
import com.dalnolin.sdk.json.JsonUtils;
import com.dalnolin.sdk.util.KeyboardUtil;
import com.dalnolin.sdk.util.PreferenceUtils;
import com.dalnolin.sdk.util.StringUtils;

import retrofit2.Call;
import retrofit2.Response;
import io.fabric.sdk.android.Fabric;

public class LoginActivity extends PermissionActivity {
    private Activity mContext;
    private boolean mRunningLogin;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.activity_intro);

        Logger.setPrintLog(false);
        initialize(this, true, true, false);

        startVersionCheck(savedInstanceState);
    }

    private void startVersionCheck(Bundle savedInstanceState) {
        checkVersion();
    }

    // 자동로그인처리
    private void checkVersion() {
        // The dialog is shown before the request and hidden first in the callback, so every branch
        // below starts without it.
        LoadingDialog.show(mContext, true);

        ApiClient.call().getVersionCheck("0", String.valueOf(12)).enqueue(new AbstractResponseCallback() {
            @Override
            public void onResponse(boolean success, String object, String errorMsg) {
                LoadingDialog.show(mContext, false);

                if (success) {
                    String shutDownMsg = JsonUtils.read(object, "shutdown_msg");
                    // A non-empty shutdown message overrides the rest of the reply: the user can
                    // only acknowledge it, the activity closes and no login is attempted.
                    if (StringUtils.isNotEmpty(shutDownMsg)) {
                        MessageBox.openSingle(mContext, getString(R.string.exit), shutDownMsg, new MessageBox.MessageBoxListener() {
                            @Override
                            public void OnYes() {
                                finish();
                            }

                            @Override
                            public void OnNo() {
                            }
                        });
                        return;
                    }

                    String verCode = JsonUtils.read(object, "ver_code");
                    String verName = JsonUtils.read(object, "ver_name");
                    String update = JsonUtils.read(object, "update");
                    String force = JsonUtils.read(object, "force");
                    // The version is stored only when ver_code is present; Integer.parseInt throws
                    // NumberFormatException on a non-numeric value and nothing here catches it.
                    if (StringUtils.isNotEmpty(verCode)) {
                        AppUtils.AppVersion.set(mContext, Integer.parseInt(verCode), verName);
                    }

                    // Both flags must be "Y" to block the user; any other pair, for example update
                    // "Y" with force "N", goes on to automatic login.
                    if (force.equals("Y") && update.equals("Y")) {
                        MessageBox.open(mContext, getString(R.string.msg_new_version), getString(R.string.move_store), getString(R.string.app_finish), new MessageBox.MessageBoxListener() {
                            @Override
                            public void OnYes() {
                                // The activity closes only when MarketUtils.go returns true;
                                // otherwise the dialog closes and this screen stays open.
                                if (MarketUtils.go(mContext))
                                    finish();
                            }

                            @Override
                            public void OnNo() {
                                finish();
                            }
                        });
                    } else {
                        //자동로그인처리
                        String aKey = Keys.getAKey(mContext);
                        loginAccount(aKey);
                    }
                } else {
                    // Falls back to the generic unknown-error text when the server gives no
                    // message, so the exit dialog is never empty.
                    String msg = StringUtils.isEmpty(errorMsg) ? mContext.getString(R.string.error_unkown) : errorMsg;
                    MessageBox.openSingle(mContext, getString(R.string.exit), msg, new MessageBox.MessageBoxListener() {
                        @Override
                        public void OnYes() {
                            finish();
                        }

                        @Override
                        public void OnNo() {
                        }
                    });
                }
            }
        });
    }

    private void loginAccount(String aKey) {
        // Calls made while a request is pending are ignored; the flag is cleared at the end of the
        // callback in both branches, so a failed login can be retried.
        if (mRunningLogin == false) {
            mRunningLogin = true;
            String deviceId = KeyboardUtil.getDeviceId(mContext);

            // The stored key logs in its own account; with none stored the zero key is sent.
            ApiClient.call().loginAccount(StringUtils.isEmpty(aKey) ? "000000000000000000000000" : aKey, "0", deviceId).enqueue(new ResponseCallback<UserInfo>(mContext, true) {
                @Override
                public void onResponse(boolean isSuccess, Call<UserInfo> call, Response<UserInfo> response, String errorMsg) {
                    super.onResponse(isSuccess, call, response, errorMsg);

                    if (isSuccess) {
                        UserInfo result = response.body();
                        // The returned key and UID replace the stored ones, so later launches and
                        // other screens, such as the invite list that reads Keys.getUID, use this
                        // account.
                        Keys.setAKey(mContext, result.getAkey());
                        Keys.setUID(mContext, result.getUid());
                        boolean removeAD = result.isRemove_ad();

                        // When handleDeepLink returns true its own callback hides the dialog,
                        // opens TagActivity and finishes; only without a link is that done here.
                        if (!handleDeepLink()) {
                            LoadingDialog.show(mContext, false);
                            TagActivity.open(mContext);
                            finish();
                        }
                        // ADMOB 제거정보를 저장해둔다
                        PreferenceUtils.write(mContext, "SETTING_AD_REMOVAL", removeAD);

                    } else {
                        // 에러가 발생하면 앱을 종료한다
                        LoadingDialog.show(mContext, false);
                        // Any login failure closes the app straight away, with no retry or message
                        // from this code.
                        finish();
                    }
                    mRunningLogin = false;
                }
            });
        }
    }

    // 딥링크로 실행된 경우 처리하고 true 를 반환
    private boolean handleDeepLink() {
        // isHandle becomes true for any URI with a non-empty scheme, whether or not a request is
        // sent below.
        boolean isHandle = false;
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            if (StringUtils.isEmpty(scheme) == false) {
                // The id query parameter is passed on as read and may be null when the link has
                // none.
                String id = uri.getQueryParameter("id");
                if (scheme.equals("http")) {
                    String path = uri.getPath();
                    // Only the exact path "/datatransfer" starts a data transfer; every other http
                    // path is sent as a share invite with the same id.
                    if (path.equals("/datatransfer")) {
                        ApiClient.call().getDataTransfer(Keys.getAKey(mContext), id).enqueue(new AbstractResponseCallback(this, true) {
                            @Override
                            public void onResponse(boolean success, String object, String errorMsg) {
                                // Both link callbacks ignore success and errorMsg: the view event
                                // is logged and TagActivity opens whatever the server answered.
                                Fabric.with(mContext, new Crashlytics());
                                ContentViewEvent contentViewEvent = new ContentViewEvent().putContentName("데이터 이전");
                                Answers.getInstance().logContentView(contentViewEvent);

                                LoadingDialog.show(mContext, false);
                                TagActivity.open(mContext);
                                finish();
                            }
                        });
                    } else {
                        ApiClient.call().getShare(Keys.getAKey(mContext), id).enqueue(new AbstractResponseCallback(this, true) {
                            @Override
                            public void onResponse(boolean success, String object, String errorMsg) {
                                Fabric.with(mContext, new Crashlytics());
                                ContentViewEvent contentViewEvent = new ContentViewEvent().putContentName("태그 공유 초대");
                                Answers.getInstance().logContentView(contentViewEvent);

                                LoadingDialog.show(mContext, false);
                                TagActivity.open(mContext);
                                finish();
                            }
                        });
                    }
                }
                isHandle = true;
            }
        }
        return isHandle;
    }
}
