/*
 * Lets the user create or edit a tag with a color, or add a shared tag on a second tab, and sends
 * the result to the server. The static open methods pack tag_id, tag, color and share into the
 * intent. onCreate reads them back, or reads them from saved state, and treats an empty tag as a
 * new one; setupViews then builds the optional tabs and setupColorPicker fills the palette.
 * Selection state lives in mParams, a TagInfo whose color changes with swatch taps and whose tag
 * is set in saveTag just before it is sent as JSON. A successful save writes UPDATE_DATA to
 * preferences, sets result 9 for a new tag or 11 for an edit, and closes the screen.
 */
package com.dalnolin.linktodo._main.write_tag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo._main.write_tag.model.TagInfo;
import com.dalnolin.linktodo.application.AppUtils;
import com.dalnolin.linktodo.application.Keys;
import com.dalnolin.linktodo.common.custom.LoadingDialog;
import com.dalnolin.linktodo.common.custom.ToastHelper;
import com.dalnolin.linktodo.network.AbstractResponseCallback;
import com.dalnolin.linktodo.network.ApiClient;
import com.dalnolin.linktodo.util.ViewHelper;
import com.dalnolin.sdk.activity.PermissionActivity;
import com.dalnolin.sdk.annontation.CustomAnnontationInterface;
import com.dalnolin.sdk.font.FontUtils;
import com.dalnolin.sdk.util.KeyboardUtil;
import com.dalnolin.sdk.util.PreferenceUtils;
import com.dalnolin.sdk.util.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

public class WriteTagActivity extends PermissionActivity {

    private Activity mContext;
    /**
     * mType records the active tab and is sent to the server as "0" or "1".
     */
    final int TYPE_NEW_ADD = 0, TYPE_SHARE_ADD = 1;
    int mType = TYPE_NEW_ADD;
    private boolean mRunning;
    String mTagID;
    int mColor;
    String mTag;
    /**
     * mIsNew is true only when no tag text arrived; mShareView decides whether the tabs appear for
     * a new tag.
     */
    boolean mIsNew, mShareView;
    TagInfo mParams;
    private ArrayList<View> mCheckArray;

    @CustomAnnontationInterface.FindView(textsize = 15)
    View btn_cancel, btn_save;

    @CustomAnnontationInterface.FindView(textsize = 15)
    EditText ed_tag;

    @CustomAnnontationInterface.FindView(textsize = AppUtils.SIZE_FONT_DEFAULT)
    TextView tv_desc;

    @CustomAnnontationInterface.FindView
    View layout_tab;

    @CustomAnnontationInterface.FindView
    LinearLayout layout_color_list;

    @CustomAnnontationInterface.FindView
    TabLayout tabLayout;

    private void setupColorPicker() {
        final String[] list = getResources().getStringArray(R.array.color_list);
        // A new tag defaults to the palette's first entry, and an edit starts from the color
        // passed in. The default is written to mParams now, so a save without any tap still sends
        // a color.
        int defaultColor = Color.parseColor(list[0]);
        if (!mIsNew) {
            defaultColor = mColor;
        }
        mParams.setColor(defaultColor);
        mCheckArray = new ArrayList<>();

        layout_color_list.removeAllViews();
        // Posted so the container has been laid out and getWidth() returns its real width for row
        // wrapping.
        layout_color_list.post(() -> {
            int maxWidth = layout_color_list.getWidth();
            int width = 0;
            LinearLayout line = makeLine(mContext, layout_color_list);

            for (int i = 0; i < list.length; i++) {
                final int colorCode = Color.parseColor(list[i]);
                View v = LayoutInflater.from(mContext).inflate(R.layout.item_list_color, null);
                View iv_color = v.findViewById(R.id.iv_color);
                ImageView iv_check = v.findViewById(R.id.iv_check);

                // Each swatch is measured with no constraint to learn its natural width before it
                // is placed.
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                v.measure(w, h);
                width += v.getMeasuredWidth();
                ViewHelper.setLayoutColorCode(iv_color, colorCode);

                // Start a new row once the accumulated width exceeds the container
                if (maxWidth < width) {
                    // The overflowing swatch goes into the new row and starts its count.
                    // Example: width 300 with 80-wide swatches gives 3 swatches in each row.
                    line = makeLine(mContext, layout_color_list);
                    width = v.getMeasuredWidth();
                }

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping hides every check icon collected in mCheckArray, shows this
                        // swatch's icon and stores its color, so only one swatch appears selected.
                        for (View view : mCheckArray) {
                            view.setVisibility(View.GONE);
                        }
                        iv_check.setVisibility(View.VISIBLE);
                        KeyboardUtil.hideKeyboard(mContext);
                        mParams.setColor(colorCode);
                    }
                });

                line.addView(v);
                mCheckArray.add(iv_check);
                // Marks the swatch that matches the starting color; if that color is not in the
                // palette, no swatch is marked.
                if (mParams.getColor() == colorCode) {
                    iv_check.setVisibility(View.VISIBLE);
                }
            }
        });


        // For an edit the field is prefilled with the existing tag; this runs at once, not inside
        // the posted block.
        if (StringUtils.isNotEmpty(mTag)) {
            //저장 화면
            ed_tag.setText(mTag);
        }
    }

    private void setupViews(Bundle savedInstanceState) {
        btn_save.setOnClickListener(v -> {
            saveTag();
        });
        btn_cancel.setOnClickListener(v -> {
            onBackPressed();
        });
        // mParams must exist before setupColorPicker writes the default color into it.
        mParams = new TagInfo();

        // Tabs are offered only when creating a tag with share view on; an edit, or share set to
        // false, keeps the plain form.
        if (mIsNew && mShareView) {
            layout_tab.setVisibility(View.VISIBLE);

            TabLayout.Tab share = tabLayout.newTab();
            share.setText(mContext.getString(R.string.tag_tab1));
            tabLayout.addTab(share);


            TabLayout.Tab shareList = tabLayout.newTab();
            shareList.setText(mContext.getString(R.string.tag_tab2));
            tabLayout.addTab(shareList);

            // Called after both tabs are added so their text views exist for the font change.
            changeTabsFont(mContext, tabLayout);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Switching tabs clears the input and changes the hint and description. The
                    // color list is hidden on the share tab, but mParams keeps its color.
                    mType = tab.getPosition() == 0 ? TYPE_NEW_ADD : TYPE_SHARE_ADD;
                    layout_color_list.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
                    ed_tag.setText("");
                    ed_tag.setHint(tab.getPosition() == 0 ? R.string.hint_tag : R.string.hint_tag_share);
                    tv_desc.setText(tab.getPosition() == 0 ? R.string.desc_tag : R.string.desc_tag_share);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } else {
            layout_tab.setVisibility(View.GONE);
        }

        setupColorPicker();
    }

    private void saveTag() {
        // Guards against repeat taps, since mRunning stays true from the request until its
        // response.
        if (mRunning) return;
        final String tagText = ed_tag.getText().toString().trim();
        if (StringUtils.isEmpty(tagText)) {
            ToastHelper.show(mContext, getString(R.string.error_tag_short));
            return;
        } else {
            String tag = tagText;

            if (mType == TYPE_NEW_ADD) {
                // Plain tags lose one leading "#": "#work" becomes "work" and "##work" becomes
                // "#work".
                if (tagText.startsWith("#")) {
                    tag = tagText.replaceFirst("#", "");
                }
            } else {
                // A shared tag must contain "#" somewhere and is sent unchanged; "abc" is rejected
                // with the share hint.
                if (!tagText.contains("#")) {
                    ToastHelper.show(mContext, getString(R.string.hint_tag_share));
                    return;
                }
            }

            mRunning = true;
            mParams.setTag(tag);

            final String content = new Gson().toJson(mParams);
            LoadingDialog.show(mContext, true);
            // Sends the tag id from the intent, the type as "0" or "1", and mParams serialized to
            // JSON.
            ApiClient.call().saveTag(Keys.getAKey(mContext), mTagID, String.valueOf(mType), content).enqueue(new AbstractResponseCallback(this, true) {
                @Override
                public void onResponse(boolean success, String body, String errBody) {
                    LoadingDialog.show(mContext, false);
                    if (success) {
                        PreferenceUtils.write(mContext, "UPDATE_DATA", true);
                        if (mIsNew) {
                            // Result 9 marks a tag created while mIsNew was true and 11 an edited
                            // one; either way the screen then closes with a fade.
                            setResult(9);
                        } else {
                            setResult(11);
                        }
                        onBackPressed();
                    } else {
                        LoadingDialog.show(mContext, false);
                    }
                    // Cleared on both outcomes so another save can be tried after a failure.
                    mRunning = false;
                }
            });
        }
    }

    /**
     * Adds a centered horizontal row to the given layout and returns it.
     */
    public static LinearLayout makeLine(Context context, LinearLayout layout) {
        // Rows wrap their content and are centered, so a partly filled last row sits in the
        // middle.
        LinearLayout line = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        line.setLayoutParams(params);
        layout.addView(line);
        return line;
    }

    public static void open(Activity context, String tagID) {
        // No tag text is passed, so the opened screen is in new-tag mode; this overload also turns
        // the tabs on.
        open(context, tagID, null, 0, true);
    }

    public static void open(Activity context, String tagID, boolean shareView) {
        open(context, tagID, null, 0, shareView);
    }

    public static void open(Activity context, String tagID, String tag, int color, boolean shareView) {
        Intent intent = new Intent(context, WriteTagActivity.class);
        intent.putExtra("tag_id", tagID);
        intent.putExtra("tag", tag);
        intent.putExtra("color", color);
        intent.putExtra("share", shareView);
        // Request code 1000 is the code under which the caller's onActivityResult receives the 9
        // or 11 result.
        context.startActivityForResult(intent, 1000);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void changeTabsFont(Context context, TabLayout vg) {

        // The TabLayout's first child holds one view per tab. Each tab view's children are
        // scanned, and every AppCompatTextView among them gets the asset font.
        ViewGroup vgTab = (ViewGroup) vg.getChildAt(0);
        int tabsCount = vgTab.getChildCount();

        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTabs = (ViewGroup) vgTab.getChildAt(j);
            int tabChildsCount = vgTabs.getChildCount();

            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTabs.getChildAt(i);
                if (tabViewChild instanceof AppCompatTextView) {
                    Typeface font = Typeface.createFromAsset(context.getAssets(), AppUtils.DEFAULT_FONT);
                    ((TextView) tabViewChild).setTypeface(font);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Missing extras fall back to color 0 and share true, and mIsNew stays false unless the
        // tag is empty.
        mColor = 0;
        if (savedInstanceState == null) {
            mTagID = getIntent().getStringExtra("tag_id");
            mTag = getIntent().getStringExtra("tag");
            mColor = getIntent().getIntExtra("color", 0);
            mShareView = getIntent().getBooleanExtra("share", true);
        } else {
            mTagID = savedInstanceState.getString("tag_id");
            mTag = savedInstanceState.getString("tag");
            mColor = savedInstanceState.getInt("color");
            mShareView = savedInstanceState.getBoolean("share", true);
        }

        if (StringUtils.isEmpty(mTag)) {
            mIsNew = true;
        }

        View rootLayout = LayoutInflater.from(this).inflate(R.layout.activity_write_tag, null);
        setContentView(rootLayout);
        FontUtils.setViewGroupFont((ViewGroup) rootLayout, AppUtils.getDefaultFont(mContext), AppUtils.SIZE_FONT_DEFAULT, View.class);
        ViewHelper.setStatusBarTranslucent(this, true);
        initialize(this, true, true, false);
        KeyboardUtil.setOutsideHideKeyboard(mContext, rootLayout);
        // Runs last because it reads the restored fields and the views of the inflated layout.
        setupViews(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as the intent extras, so onCreate restores both paths the same way.
        // The color saved is the starting mColor, not a swatch picked since.
        outState.putString("tag_id", mTagID);
        outState.putString("tag", mTag);
        outState.putInt("color", mColor);
        outState.putBoolean("share", mShareView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Stores the same four values as the single-argument version.
        outState.putString("tag_id", mTagID);
        outState.putString("tag", mTag);
        outState.putInt("color", mColor);
        outState.putBoolean("share", mShareView);

    }
}
