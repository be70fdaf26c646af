/*
 * Settings screen that shows the UID and app version, toggles automatic URL sharing and copies the
 * UID. Taps on the setting rows go to app sharing, the store, web pages, a feedback email, data
 * transfer or the ad-removal purchase. Ad removal is kept in the "SETTING_AD_REMOVAL" preference.
 * The login screen and a successful purchase here write it, and onResume reads it to hide the
 * purchase row. BillingManager is created once in initViews and released in onDestroy. Purchase
 * results arrive through onActivityResult with request code 1001.
 */
package com.dalnolin.linktodo._main.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo.billing.BillingManager;
import com.dalnolin.linktodo.application.AppUtils;
import com.dalnolin.linktodo.application.Keys;
import com.dalnolin.linktodo.common.dialog.MessageBox;
import com.dalnolin.linktodo.common.custom.LoadingDialog;
import com.dalnolin.linktodo.common.custom.ToastHelper;
import com.dalnolin.linktodo.common.link.DeepLinkHelper;
import com.dalnolin.linktodo.util.MarketUtils;
import com.dalnolin.linktodo.util.ViewHelper;
import com.dalnolin.linktodo.web.WebActivity;
import com.dalnolin.sdk.activity.PermissionActivity;
import com.dalnolin.sdk.annontation.CustomAnnontationInterface;
import com.dalnolin.sdk.font.FontUtils;
import com.dalnolin.sdk.util.PreferenceUtils;

public class SettingsActivity extends PermissionActivity implements View.OnClickListener {
    private Activity mContext;

    /**
     * The array keeps the order of ids, so index 0 is setting_2 and index 7 is setting_9.
     */
    @CustomAnnontationInterface.FindViewArray(ids = {R.id.setting_2, R.id.setting_3, R.id.setting_4, R.id.setting_5, R.id.setting_6, R.id.setting_7, R.id.setting_8, R.id.setting_9})
    View[] mSettings;

    @CustomAnnontationInterface.FindView
    Switch switch_onoff;
    @CustomAnnontationInterface.FindView
    TextView tv_uid;
    @CustomAnnontationInterface.FindView
    Button btn_copy;
    @CustomAnnontationInterface.FindView
    TextView tv_app_ver;
    @CustomAnnontationInterface.FindView(textsize = AppUtils.SIZE_FONT_TITLE)
    TextView tv_title;

    View viewAdRemoval;

    BillingManager mBillingManager;

    boolean mRunningShare;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        View mainView = LayoutInflater.from(this).inflate(R.layout.activity_settings, null);
        setContentView(mainView);
        FontUtils.setViewGroupFont((ViewGroup) mainView, AppUtils.getDefaultFont(mContext), AppUtils.SIZE_FONT_DEFAULT, View.class);

        ViewHelper.setStatusBarTranslucent(this, true);
        initialize(this, true, true, false);
        initViews();
    }

    private void initViews() {
        // uid 처리
        tv_uid.setText(Keys.getUID(mContext));
        tv_app_ver.setText(String.format(getString(R.string.app_ver), "1.23"));

        // listener setup
        for (View view : mSettings) {
            view.setOnClickListener(this);
        }

        // Index 4 maps to setting_6 (setting_2 plus 4), the row whose tap starts the ad-removal
        // purchase.
        viewAdRemoval = mSettings[4];

        // ShareOn|Off
        boolean isShareOn = PreferenceUtils.readBoolean(mContext, "SETTING_URL_AUTO_SHARE_OFF");
        switch_onoff.setChecked(isShareOn == false);
        switch_onoff.setOnCheckedChangeListener((buttonView, isChecked) -> {
            //켤수록 default(공유하기로) 저장해야해서 반대로 처리..
            PreferenceUtils.write(mContext, "SETTING_URL_AUTO_SHARE_OFF", !isChecked);
        });

        // Copy
        btn_copy.setOnClickListener(v -> {
            // Copies the text currently shown, which initViews set to the stored UID.
            String uid = tv_uid.getText().toString();
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Activity.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", uid);
            clipboard.setPrimaryClip(clip);
            ToastHelper.show(mContext, getString(R.string.msg_copy_clipboard));
        });

        // 객체생성
        initBillingHelper();
    }

    // ADMOB
    private void initBillingHelper() {
        // Created only once per activity; its purchase callback always hides the loading dialog
        // before looking at the result.
        if (mBillingManager == null) {
            mBillingManager = new BillingManager(SettingsActivity.this) {
                @Override
                public void onBuyComplete(boolean success, boolean isComplete, String productInfo, String message) {
                    LoadingDialog.show(mContext, false);
                    if (success) { // 구매성공에 대한 처리
                        // On success the preference is written first so onResume and other screens
                        // see ad removal, then the row is hidden and result code 18 is set for the
                        // screen that opened this one.
                        PreferenceUtils.write(mContext, "SETTING_AD_REMOVAL", true);
                        viewAdRemoval.setVisibility(View.GONE);

                        // Activity 결과 설정
                        setResult(18);

                        MessageBox.openSingle(mContext, mContext.getString(R.string.msg_new_version), null);

                    } else if (isComplete) {
                        // A failed purchase shows its message only when isComplete is true;
                        // otherwise only the dialog is hidden.
                        MessageBox.openSingle(mContext, message, null);
                    }
                }
            };
        }
    }

    @Override
    public void onClick(View v) {
        // Each case matches the id of a row in mSettings; rows with no case here do nothing when
        // tapped.
        switch (v.getId()) {
            case R.id.setting_5:
                confirmDataTransfer();
                break;
            case R.id.setting_7:
                sendFeedbackEmail();
                break;
            case R.id.setting_8:
            case R.id.setting_9:
                // WebActivity gets the clicked row's id, so setting_8 and setting_9 share one
                // branch and differ only in that id.
                WebActivity.open(mContext, v.getId());
                break;
            case R.id.setting_2:
                DeepLinkHelper.sendLink(mContext, getString(R.string.app_name), " https://play.google.com/store/apps/details?id=com.example.linktodo");
                break;
            case R.id.setting_3:
                MarketUtils.go(mContext);
                break;
            // ADMOB
            case R.id.setting_6:
                // The ad-removal product id is passed as both arguments to buyItem.
                mBillingManager.buyItem(AppUtils.ITEM_ID_AD_REMOVAL, AppUtils.ITEM_ID_AD_REMOVAL);
                break;
        }
    }

    private void sendFeedbackEmail() {
        try {
            Intent email = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the targets to email apps; with none installed
            // startActivity throws ActivityNotFoundException and the error box below is shown.
            email.setType("message/rfc822");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_email_default));
            startActivity(email);
        } catch (ActivityNotFoundException ex) {
            MessageBox.openSingle(mContext, getString(R.string.error_email), new MessageBox.MessageBoxListener() {
                @Override
                public void OnYes() {
                }

                @Override
                public void OnNo() {
                }
            });
        }
    }

    private void confirmDataTransfer() {
        MessageBox.open(mContext, getString(R.string.msg_data_transfer), getString(R.string.yes), getString(R.string.no), new MessageBox.MessageBoxListener() {
            @Override
            public void OnYes() {
                // check before share
                if (mRunningShare == false) {
                    // The flag blocks a second link request until the callback runs, and it is
                    // cleared there before the result is handled, so a failed attempt can be
                    // repeated.
                    mRunningShare = true;
                    LoadingDialog.show(mContext, true);
                    DeepLinkHelper.makeDataTransferDeepLink(mContext, (success, link) -> {
                        LoadingDialog.show(mContext, false);
                        mRunningShare = false;
                        if (success) {
                            DeepLinkHelper.sendLink(mContext, getString(R.string.title_transfer), link);
                        } else {
                            ToastHelper.show(mContext, getString(R.string.error_share));
                        }
                    });
                }
            }

            @Override
            public void OnNo() {
            }
        });
    }

    public static void open(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        // Request code 1000 lets the caller match the result, including the code set after a
        // purchase.
        activity.startActivityForResult(intent, 1000);
    }

    // ADMOB
    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so ad removal recorded at login or by a purchase hides the
        // purchase row whenever the screen returns.
        if (PreferenceUtils.readBoolean(mContext, "SETTING_AD_REMOVAL")) {
            if (viewAdRemoval != null) {
                viewAdRemoval.setVisibility(View.GONE);
            }
        }
    }

    // ADMOB
    @Override
    protected void onDestroy() {
        // Releases the billing manager before the activity goes away; it is null if initViews
        // never ran.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 is treated as a purchase result: the buying flag is reset, the
        // result goes to the billing helper and the loading dialog is hidden.
        if (1001 == requestCode) {
            //item_ad_removal 구매중이라 false가 되도록 처리
            mBillingManager.mIsBuying = false;
            if (mBillingManager != null) {
                mBillingManager.getHelper().handleActivityResult(requestCode, resultCode, data);
            }
            LoadingDialog.show(mContext, false);
        }
    }
}
