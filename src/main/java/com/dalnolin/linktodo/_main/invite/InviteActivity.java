/*
 * Shows and edits the list of users invited to one tag, plus a switch for whether the tag is open
 * and a button that shares an invitation link. initLayout wires the list, the add dialog, the
 * switch and the share button, then starts the first load through refreshList. Each change call is
 * guarded by the one mRunning flag, sends its request, and on success sets result code 11 with the
 * current open state and reloads the whole list through getList. The list load and the link share
 * have their own busy flags. The tag id, tag text, open state and writer flag are read from the
 * intent and kept across recreation.
 */
package com.dalnolin.linktodo._main.invite;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo.application.AppUtils;
import com.dalnolin.linktodo.application.Keys;
import com.dalnolin.linktodo.common.custom.CustomSwipeRefreshLayout;
import com.dalnolin.linktodo.common.custom.DialogManager;
import com.dalnolin.linktodo.common.custom.LoadingDialog;
import com.dalnolin.linktodo.common.custom.ToastHelper;
import com.dalnolin.linktodo.common.link.DeepLinkHelper;
import com.dalnolin.linktodo._main.invite.adapter.InviteUserAdapter;
import com.dalnolin.linktodo._main.invite.model.InviteUser;
import com.dalnolin.linktodo.network.AbstractResponseCallback;
import com.dalnolin.linktodo.network.ApiClient;
import com.dalnolin.linktodo.network.ResponseCallback;
import com.dalnolin.linktodo.util.DisplayHelper;
import com.dalnolin.linktodo.util.ViewHelper;
import com.dalnolin.sdk.activity.PermissionActivity;
import com.dalnolin.sdk.annontation.CustomAnnontationInterface;
import com.dalnolin.sdk.font.FontUtils;
import com.dalnolin.sdk.util.KeyboardUtil;
import com.dalnolin.sdk.util.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Started through open() with request code 1000; on each successful change the caller gets result
 * code 11 whose "open" extra carries the switch state.
 */
public class InviteActivity extends PermissionActivity {

    /** Member Variables. **/
    InviteActivity mContext;
    /**
     * Tag id sent with every API request and deep link; it comes from the intent on first start
     * and from saved state afterwards.
     */
    String mTagID;
    /**
     * Tag text, used here only to format the share title.
     */
    String mTagString;
    /**
     * One busy flag for changeInviteUser, changeOpenTag and changeWriterPermissionTag, so only one
     * of them can have a request pending; each callback clears it whether or not the request
     * succeeded.
     */
    boolean mRunning;
    /**
     * Guards getList: a call made while a load is pending is dropped, not queued. It is cleared
     * after every response, so a failed load does not block later refreshes.
     */
    boolean mRunningRefresh;
    /**
     * Guards the share button so a second tap does not start a second deep link request while one
     * is pending.
     */
    boolean mRunningShare;
    InviteUserAdapter mAdapter;

    /**
     * Mirrors the open switch. The switch listener sets it before the request is sent, and
     * changeOpenTag flips it back when the request fails or is dropped.
     */
    private boolean mIsOpen;

    @CustomAnnontationInterface.FindView
    RecyclerView list;

    @CustomAnnontationInterface.FindView
    EditText ed_uid;

    @CustomAnnontationInterface.FindView
    View btn_add;

    @CustomAnnontationInterface.FindView(textsize = AppUtils.SIZE_FONT_TITLE)
    TextView tv_title;

    @CustomAnnontationInterface.FindView
    View btn_invitation;

    @CustomAnnontationInterface.FindView
    CustomSwipeRefreshLayout swipe;
   
    @CustomAnnontationInterface.FindView
    View layout_empty;       

    @CustomAnnontationInterface.FindView
    View layout_share;    

    @CustomAnnontationInterface.FindView
    Switch switch_share;

    /**
     * When false, initLayout hides the share row, so the switch and its request are out of reach.
     */
    private boolean mIsWriter;

    /** Constants. **/
    public static final String FLAG_ADD = "ADD";
    public static final String FLAG_REMOVE = "REMOVE";

    /**
     * Type codes sent as the first argument of the change requests; the add dialog sends TYPE_ADD.
     */
    public static final String TYPE_ADD = "1";
    public static final String TYPE_DELETE = "2";

    /**
     * Open sub activity.
     *
     * @param activity
     *      activity
     * @param tagId
     *      tag id
     * @param tag
     *      tag string
     * @param open
     *      is open tag
     * @param writer
     *      has writer permission
     */
    public static void open(Activity activity, String tagId, String tag, boolean open, boolean writer) {

        // The extra keys must match those read in onCreate; a missing "open" or "writer" extra
        // reads as false there.
        Intent intent = new Intent(activity, InviteActivity.class);
        intent.putExtra("tag_id", tagId);
        intent.putExtra("tag", tag);
        intent.putExtra("open", open);
        intent.putExtra("writer", writer);
        activity.startActivityForResult(intent, 1000);
    }


    /**
     * Change invite user.
     *
     * @param type
     *      change type
     * @param uid
     *      user id
     * @param dlg
     *      dialog to close on success
     */
    public void changeInviteUser(String type, String uid, final Dialog dlg) {

        // While another change is pending the call does nothing, the loading dialog is not shown
        // and the passed dialog stays open.
        if (mRunning == false) {

            mRunning = true;
            LoadingDialog.show(mContext, true);

            // The id is normalised before sending, so " ab12 " is sent as "AB12".
            uid = uid.trim().toUpperCase();

            ApiClient.call().changeInviteUser(Keys.getAKey(mContext), type, mTagID, uid).enqueue(new AbstractResponseCallback(this, true) {

                @Override
                public void onResponse(boolean success, String body, String errBody) {

                    LoadingDialog.show(mContext, false);
                    mRunning = false;

                    if (success == true) {

                        Intent intent = new Intent();
                        intent.putExtra("open", mIsOpen);
                        // The result always carries the current open state, so the caller sees the
                        // latest switch value even when the change was to the user list.
                        setResult(11, intent);

                        // Reloads and replaces the whole list rather than editing the adapter
                        // locally, so the screen shows the server's state.
                        refreshList();
                        
                        // The dialog is closed only on success; on failure it stays open with the
                        // typed id so the user can retry.
                        if (dlg != null) dlg.cancel();
                    }
                }
            });
        }
    }

    /**
     * Change open tag.
     */
    public void changeOpenTag() {

        if (mRunning == false) {

            mRunning = true;
            LoadingDialog.show(mContext, true);

            // Sends the state the switch listener has already stored: "Y" when open, "N" when not.
            ApiClient.call().changeOpenTag(Keys.getAKey(mContext), mTagID, mIsOpen ? "Y" : "N").enqueue(new AbstractResponseCallback(this, true) {

                @Override
                public void onResponse(boolean success, String body, String errBody) {

                    LoadingDialog.show(mContext, false);
                    mRunning = false;

                    // On failure mIsOpen and the switch go back, as the server did not change.
                    if (success == true) {

                        Intent intent = new Intent();
                        intent.putExtra("open", mIsOpen);
                        setResult(11, intent);
                    } else {

                        mIsOpen = !mIsOpen;
                        // Setting the switch fires the listener again, but it returns early
                        // because the switch now equals mIsOpen, so no second request is sent.
                        switch_share.setChecked(mIsOpen);
                    }
                }
            });
        } else {

            // Dropped while another change runs, so the switch goes back too.
            mIsOpen = !mIsOpen;
            switch_share.setChecked(mIsOpen);
        }
    }


    /**
     * Change writer permission tag.
     *
     * @param type
     *      change type
     * @param uid
     *      user id
     * @param dlg
     *      dialog to close on success
     */
    public void changeWriterPermissionTag(String type, String uid, final Dialog dlg) {

        if (mRunning == false) {

            mRunning = true;
            LoadingDialog.show(mContext, true);

            // Same normalisation as changeInviteUser: trimmed, then upper-cased.
            uid = uid.trim().toUpperCase();

            ApiClient.call().changeWriterPermissionTag(Keys.getAKey(mContext), type, mTagID, uid).enqueue(new AbstractResponseCallback(this, true) {

                @Override
                public void onResponse(boolean success, String body, String errBody) {

                    LoadingDialog.show(mContext, false);
                    mRunning = false;

                    if (success == true) {

                        Intent intent = new Intent();
                        intent.putExtra("open", mIsOpen);
                        setResult(11, intent);

                        refreshList();

                        if (dlg != null) dlg.cancel();
                    }
                }
            });
        }
    }

    /**
     * Get invite list.
     */
    public void getList(boolean isRefresh) {

        // Plain load that appends in server order; with isRefresh true the old items are cleared
        // first.
        getList(isRefresh, false);
    }

    /**
     * get Invite List.
     *
     * @param isRefresh     clear the list before adding
     * @param isPushToFixed insert items at the top
     */
    public void getList(final boolean isRefresh, final boolean isPushToFixed) {

        if (mRunningRefresh == false) {

            mRunningRefresh = true;

            swipe.startRefreshing();

            // No loading dialog is opened here, but the response closes it; this is what closes
            // the dialog opened at the end of initLayout.
            ApiClient.call().getInviteList(Keys.getAKey(mContext), mTagID).enqueue(new ResponseCallback<List<InviteUser>>(this, true) {

                @Override
                public void onResponse(boolean success, Call<List<InviteUser>> call, Response<List<InviteUser>> response, String errBody) {

                    super.onResponse(success, call, response, errBody);

                    swipe.setRefreshing(false);
                    LoadingDialog.show(mContext, false);

                    if (success == true) {

                        layout_empty.setVisibility(View.GONE);

                        List<InviteUser> list = response.body();

                        ArrayList<InviteUser> items = new ArrayList<>();
                        for (InviteUser item : list) {

                            // With isPushToFixed each item goes straight to index 0, so server
                            // items A, B, C end up as C, B, A ahead of the existing rows.
                            if (isPushToFixed == true) mAdapter.add(0, item);
                            else items.add(item);
                        }

                        // The clear runs after the loop and before addAll, so a refresh replaces
                        // the old rows with the new items in server order.
                        if (isRefresh == true) mAdapter.clear();
                        mAdapter.addAll(items);

                        // The empty view is hidden first and shown again only when the adapter
                        // ends up with no rows.
                        if (mAdapter.getItemCount() < 1) layout_empty.setVisibility(View.VISIBLE);

                        mAdapter.notifyDataSetChanged();

                        swipe.setRefreshing(false);
                    }
                    mRunningRefresh = false;
                }
            });
        }
    }

    /**
     * Initialize layout.
     */
    public void initLayout() {

        mAdapter = new InviteUserAdapter<>(this);

        // recycler view init.
        list.setHasFixedSize(true);
        list.setAdapter(mAdapter);

        // Together with the change animations turned off below, an item update redraws at once and
        // does not flash.
        list.getItemAnimator().setChangeDuration(0);

        // layout manager init.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        list.setLayoutManager(manager);

        int padding = DisplayHelper.DPToPixel(mContext, 15);
        // 15 dp on the sides and top and three times that, 45 dp, at the bottom.
        list.setPadding(padding, padding, padding, padding * 3);

        // remove animation.
        DefaultItemAnimator animator = (DefaultItemAnimator) list.getItemAnimator();
        animator.setSupportsChangeAnimations(false);

        if (mIsWriter == false) layout_share.setVisibility(View.GONE);

        // set default open tag switch.
        switch_share.setChecked(mIsOpen);
        switch_share.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Already the state: changeOpenTag set the switch back.
                if (isChecked == mIsOpen) return;
                mIsOpen = isChecked;
                changeOpenTag();
            }
        });

        // pull to refresh.
        swipe.setOnRefreshListener(() -> swipe.post(() -> {

            refreshList();
        }));
        mAdapter.notifyDataSetChanged();


        btn_add.setOnClickListener(view -> {

            DialogManager.showDialog(mContext, R.layout.dialog_base, "INVITATION", new DialogManager.DialogCallback() {

                @Override
                public void onCreatedView(Dialog dialog, String tag) {

                    LinearLayout layout = dialog.findViewById(R.id.layout_frame);
                    KeyboardUtil.setOutsideHideKeyboard(mContext,  layout);

                    LinearLayout root = dialog.findViewById(R.id.layout_root);
                    LinearLayout layout_contents = root.findViewById(R.id.layout_contents);
                    View v = LayoutInflater.from(mContext).inflate(R.layout.layout_invite_manual, null);
                    layout_contents.addView(v);

                    Button btn_ok = root.findViewById(R.id.btn_ok);
                    Button btn_cancel = root.findViewById(R.id.btn_cancel);

                    FontUtils.setViewGroupFont(root, AppUtils.getDefaultFont(mContext), AppUtils.SIZE_FONT_DEFAULT, View.class);

                    // This local ed_uid is the field inside the dialog layout; it hides the
                    // activity field of the same name.
                    EditText ed_uid = root.findViewById(R.id.ed_uid);


                            ed_uid.requestFocus();
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Forces the soft keyboard open so the user can type the id at once.
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                             FontUtils.setFontSize(ed_uid, 15);
                             FontUtils.setFontSize(btn_ok, 15);
                             FontUtils.setFontSize(btn_cancel, 15);

                             btn_ok.setOnClickListener(view1 -> {

                                 // Empty input shows an error, an id already in the adapter shows
                                 // another error, and only new ids are sent as TYPE_ADD with the
                                 // dialog, which is closed on success.
                                 String uid = ed_uid.getText().toString().trim();
                                 if( StringUtils.isEmpty(uid) ) {

                                     ToastHelper.show( mContext, getString(R.string.error_empty_uid));
                                 }
                                else if( mAdapter.existUID(uid) == true ) {

                                     ToastHelper.show( mContext, getString(R.string.error_exist_uid));
                                 }
                                 else {

                                     changeInviteUser(TYPE_ADD, uid, dialog);
                                 }
                             });

                             btn_cancel.setOnClickListener(view1 -> {

                                 dialog.cancel();
                             });
                        }

                @Override
                public void onDestroyedView(Dialog dialog, String tag) {

                }
            });
        });

        btn_invitation.setOnClickListener(view -> {

            if( mRunningShare == false ) {

                mRunningShare = true;

                LoadingDialog.show(mContext, true);

                // The flag and loading dialog are cleared before the result is checked, so a
                // failed link request can be retried.
                DeepLinkHelper.makeDeepLink(mContext, mTagID, (success, link) -> {

                        LoadingDialog.show(mContext, false);
                        mRunningShare = false;

                        if( success == true )
                        {
                            // The tag text is put into the share title format string.
                            String title = String.format(getString(R.string.title_share), mTagString);
                            DeepLinkHelper.sendLink(mContext, title, link);
                        }
                        else {

                            ToastHelper.show(mContext, getString(R.string.error_share));
                        }
                });
            }            
        });

        // Closed by the first getList response. The refresh is posted back to the main thread.
        LoadingDialog.show(mContext, true);
        // The list object only carries the call onto the io scheduler; the refresh itself runs
        // back on the UI thread.
        Observable.just(list)
            .subscribeOn(Schedulers.io())
            .subscribe(recyclerView -> {

                runOnUiThread(() -> refreshList());
            });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mContext = this;

        // A fresh start reads the intent extras; a recreated activity reads the same keys from the
        // bundle written in onSaveInstanceState.
        if(savedInstanceState == null) {

            mTagID = getIntent().getStringExtra("tag_id");
            mTagString = getIntent().getStringExtra("tag");
            mIsOpen = getIntent().getBooleanExtra("open", false);
            mIsWriter = getIntent().getBooleanExtra("writer", false);
        }
        else {

            mTagID = savedInstanceState.getString("tag_id");
            mTagString = savedInstanceState.getString("tag");
            mIsOpen = savedInstanceState.getBoolean("open");
            mIsWriter = savedInstanceState.getBoolean("writer");
        }

        View view = LayoutInflater.from(this).inflate(R.layout.activity_invite, null);
        setContentView(view);

        // Applies the default font and size to the whole inflated tree before the views are wired.
        FontUtils.setViewGroupFont((ViewGroup)view, AppUtils.getDefaultFont(mContext), AppUtils.SIZE_FONT_DEFAULT, View.class);

        ViewHelper.setStatusBarTranslucent(this, true);

        initialize(this, true, true, false);
        KeyboardUtil.setOutsideHideKeyboard(mContext, view);
        // Runs last, after the content view is set and initialize has run, because it uses the
        // views and the tag fields set above.
        initLayout();
    }


    @Override
    protected void onSaveInstanceState(Bundle bundle) {

        super.onSaveInstanceState(bundle);

        // The keys match the intent extras so onCreate can read either source the same way.
        bundle.putString("tag_id", mTagID);
        bundle.putString("tag", mTagString);
        bundle.putBoolean("open", mIsOpen);
        bundle.putBoolean("writer", mIsWriter);
    }

    /**
     * Refresh List
     */
    public void refreshList() {

        // The spinner starts even when getList drops the call because a load is already pending;
        // that pending load's response stops it.
        swipe.startRefreshing();
        getList(true);
    }
}
