/*
 * Runs a runtime-permission flow for a subclass: initialize can block screen capture, can bind
 * annotated views through CustomAnnontation, and records the screen to relaunch. When a
 * PermissionUtils.PERMISSION_REQUEST result arrives, the first refused permission opens either a
 * retry dialog or a dialog leading to the app's settings page. If nothing is refused, the activity
 * finishes and relaunches the recorded class, which it also does on return from settings.
 * initialize must run before any result arrives, because both result handlers read mMainContext
 * and mMainClass.
 */
package com.dalnolin.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.dalnolin.sdk.annontation.CustomAnnontation;
import com.dalnolin.sdk.permission.PermissionUtils;

public class PermissionActivity extends AppCompatActivity {

    /**
     * Request code used to open the settings screen and matched again in onActivityResult.
     */
    private static final int PERMISSION_CHECK = 9001;

    private boolean mDebug;
    private Class<?> mMainClass;
    private Context mMainContext;
    /**
     * Label of the close button in both dialogs; initialize resets it to a default, so
     * setPermissionCancelMesssage must be called after initialize.
     */
    private String mCloseMsg;

    /**
     * Rebuilds the tag FragmentPagerAdapter gives its pages, so a pager with id 100 at position 2
     * gives "android:switcher:100:2". It returns null when no fragment with that tag has been
     * added.
     */
    protected Fragment findPagerFragment(ViewPager viewPager, int position){
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
    }

    protected void initialize(Context context, boolean inject, boolean isSettable, boolean isDebug) {
        if (!isSettable) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        mDebug = isDebug;
        mCloseMsg = "앱 종료";

        try {
            Class.forName("android.os.AsyncTask");
        }catch(ClassNotFoundException e) { }

        if (inject) {
            // With the context as the target and a null container, CustomAnnontation binds the
            // context's own declared annotated fields through its findViewById.
            new CustomAnnontation(context, context,null);
        }

        mMainClass = context.getClass();
        mMainContext = context;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relaunches the recorded class on return from settings, whether or not any permission was
        // changed there.
        if (requestCode == PERMISSION_CHECK) {
            finish();
            Intent intent = new Intent(mMainContext, mMainClass);
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the main class instead of
            // stacking another one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode)
        {
            // Only PERMISSION_REQUEST is handled; any other code is ignored.
            case PermissionUtils.PERMISSION_REQUEST:
                // Only the first permission that was not granted is acted on, and an empty
                // grantResults array skips the loop and counts as all granted.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                        // A true result means the user refused without choosing never to be asked
                        // again, so the request can simply be repeated.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                                AlertDialog alertDialog = new AlertDialog.Builder(mMainContext).create();
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage("서비스 이용을 위한\n필수 권한 허용이 필요합니다.");
                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mCloseMsg, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });

                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "권한 다시 설정", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Re-requests the whole original permission array, not
                                        // only the refused permission.
                                        PermissionUtils.grantPermissions(PermissionActivity.this.mMainContext, permissions);
                                    }
                                });

                                alertDialog.show();
                                return;
                            } else {
                                // Any other non-granted value re-requests at once, without a
                                // dialog.
                                PermissionUtils.grantPermissions(mMainContext, permissions);
                                return;
                            }

                        } else {

                            // Here shouldShowRequestPermissionRationale returned false after a
                            // refusal, so the system will not prompt again and only the settings
                            // screen can grant the permission.
                            AlertDialog alertDialog = new AlertDialog.Builder(mMainContext).create();
                            alertDialog.setCancelable(false);

                            alertDialog.setMessage("서비스 이용을 위한\n필수 권한 허용이 필요합니다.\n\n[ 설정 ▶ 권한 ▶ 권한 모두 허용 ]");
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mCloseMsg, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });

                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "설정으로 이동", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent goToSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // For package com.example.app the Uri is
                                    // "package:com.example.app". The result comes back as
                                    // PERMISSION_CHECK to mMainContext's activity, so mMainContext
                                    // must be an Activity.
                                    goToSettings.setData(Uri.parse("package:"+mMainContext.getPackageName()));
                                    ((Activity) mMainContext).startActivityForResult(goToSettings, PERMISSION_CHECK);
                                }
                            });

                            alertDialog.show();
                            return;
                        }
                    }
                }

                // every requested permission was granted: restart the main screen
                finish();
                Intent intent = new Intent(mMainContext, mMainClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void setPermissionCancelMesssage(String string) {
        mCloseMsg = string;
    }

}
