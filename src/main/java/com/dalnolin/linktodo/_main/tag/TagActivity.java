/*
 * Shows the user's tags in a draggable list and lets a writer drag a row onto a delete or change
 * target. initLayout builds the adapter and touch helper, then refreshList calls getList, which
 * refills mArray from the server. The adapter's long-press callback records the dragged tag id and
 * shows the targets, and dispatchTouchEvent acts on them when the finger lifts. mRunning keeps
 * deleteTag and saveTagIndex from overlapping, mRunningRefresh does the same for getList, and
 * onResume and onActivityResult trigger reloads.
 */
package com.dalnolin.linktodo._main.tag;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo._main.settings.SettingsActivity;
import com.dalnolin.linktodo._main.tag.adapter.DragCallback;
import com.dalnolin.linktodo._main.tag.adapter.TagAdapter;
import com.dalnolin.linktodo._main.tag.model.TagItem;
import com.dalnolin.linktodo._main.write_tag.WriteTagActivity;
import com.dalnolin.linktodo.application.AppUtils;
import com.dalnolin.linktodo.application.Keys;
import com.dalnolin.linktodo.common.custom.CustomSwipeRefreshLayout;
import com.dalnolin.linktodo.common.custom.LoadingDialog;
import com.dalnolin.linktodo.common.custom.ToastHelper;
import com.dalnolin.linktodo.common.dialog.MessageBox;
import com.dalnolin.linktodo.network.AbstractResponseCallback;
import com.dalnolin.linktodo.network.ApiClient;
import com.dalnolin.linktodo.network.ErrorMessages;
import com.dalnolin.linktodo.network.ResponseCallback;
import com.dalnolin.linktodo.service.CBWatcherService;
import com.dalnolin.linktodo.util.DisplayHelper;
import com.dalnolin.linktodo.util.ViewHelper;
import com.dalnolin.sdk.activity.PermissionActivity;
import com.dalnolin.sdk.annontation.CustomAnnontationInterface;
import com.dalnolin.sdk.font.FontUtils;
import com.dalnolin.sdk.util.KeyboardUtil;
import com.dalnolin.sdk.util.PreferenceUtils;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The tag list, the app's main screen. Child screens report changes with result 9 (new) or 11
 * (changed), Settings with 18 (ads removed).
 */
public class TagActivity extends PermissionActivity {

    @CustomAnnontationInterface.FindView
    RecyclerView list;
    @CustomAnnontationInterface.FindView
    CustomSwipeRefreshLayout swipe;
    @CustomAnnontationInterface.FindView(id = R.id.adView)
    AdView mAdView;
    @CustomAnnontationInterface.FindView(textsize = AppUtils.SIZE_FONT_TITLE)
    TextView tv_title;
    @CustomAnnontationInterface.FindView(textsize = 15)
    TextView tv_text_empty1;
    @CustomAnnontationInterface.FindView(textsize = 25)
    TextView btn_add_tag;
    @CustomAnnontationInterface.FindView(textsize = 15)
    View btn_settings;

    @CustomAnnontationInterface.FindView
    View layout_bottom_space;
    @CustomAnnontationInterface.FindView
    View layout_delete;
    @CustomAnnontationInterface.FindView
    View layout_change;
    @CustomAnnontationInterface.FindView
    View layout_empty;

    /**
     * The list is cleared and refilled in place rather than replaced, and the drop handler removes
     * rows from it directly; getArray hands out this same object.
     */
    ArrayList<TagItem> mArray;
    TagActivity mContext;
    TagAdapter mAdapter;
    ItemTouchHelper mItemTouchHelper;
    /**
     * mRunning drops a second deleteTag or saveTagIndex while one is in flight, and
     * mRunningRefresh drops a second getList. They are separate flags so that deleteTag's callback
     * can start a reload right after clearing its own.
     */
    boolean mRunning, mRunningRefresh;
    /**
     * False until the first onResume, so the resume straight after onCreate does not reload a list
     * that initLayout has already requested.
     */
    boolean mIsCreated;

    /**
     * Set by the adapter's long-press callback for a writer and cleared on the next ACTION_UP,
     * whichever way the drop goes.
     */
    private String mDragData;
    private boolean mIsItemDrag;

    public static void open(Activity activity) {
        Intent intent = new Intent(activity, TagActivity.class);
        activity.startActivity(intent);
    }

    public ArrayList<TagItem> getArray() {
        return mArray;
    }

    /**
     * 태그 삭제 (an owner deletes the tag, a member leaves it)
     */
    public void deleteTag(final String tagID) {
        // While a delete or a sort save holds mRunning, the call is dropped.
        if (mRunning) {
            return;
        }
        mRunning = true;
        LoadingDialog.show(mContext, true);
        // The callback never looks at isSuccess: it closes the loading dialog, clears the flag and
        // reloads either way, so the list ends up showing what the server holds.
        ApiClient.call().deleteTag(Keys.getAKey(mContext), tagID).enqueue(new AbstractResponseCallback(this, true) {
            @Override
            public void onResponse(boolean isSuccess, String body, String errBody) {
                LoadingDialog.show(mContext, false);
                mRunning = false;
                refreshList();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Same drop targets as ToDoActivity: decided on ACTION_UP of a drag.
        if (mIsItemDrag && ev.getAction() == MotionEvent.ACTION_UP) {
            // Raw screen coordinates of the point where the finger lifts.
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            Rect rectDelete = new Rect();
            layout_delete.getHitRect(rectDelete);
            Rect rectEdit = new Rect();
            layout_change.getHitRect(rectEdit);
            // Both targets shrink over 200 ms and are then hidden, wherever the finger lifted.
            ViewCompat.animate(layout_delete).scaleX(0.0f).scaleY(0.0f).setDuration(200).withEndAction(() -> layout_delete.setVisibility(View.GONE)).start();
            ViewCompat.animate(layout_change).scaleX(0.0f).scaleY(0.0f).setDuration(200).withEndAction(() -> layout_change.setVisibility(View.GONE)).start();
            if (rectDelete.contains(x, y)) {// 삭제
                mAdapter.setNotUpdateSortItemProcess(true);
                // Removes the first row with the dragged id before the server call, so the row
                // disappears at once. The reload that deleteTag starts later replaces the whole
                // list with the server's copy.
                for (int i = 0; i < getArray().size(); i++) {
                    if (mDragData.equals(getArray().get(i).get_id())) {
                        getArray().remove(i);
                        break;
                    }
                }
                // Only shows the empty view; it is hidden again only by getList.
                if (getArray().size() < 1) {
                    layout_empty.setVisibility(View.VISIBLE);
                }
                deleteTag(mDragData);
                mAdapter.notifyDataSetChanged();
            } else if (rectEdit.contains(x, y)) {// 수정
                mAdapter.setNotUpdateSortItemProcess(true);
                // Opens the edit screen with the dragged row's id, name and colour.
                for (TagItem item : getArray()) {
                    if (mDragData.equals(item.get_id())) {
                        WriteTagActivity.open(mContext, item.get_id(), item.getTag(), item.getColor(), false);
                        break;
                    }
                }
            }
            // Also reached when the lift lands on neither target, which leaves the list unchanged.
            mIsItemDrag = false;
            mDragData = null;
        }
        // The event still goes on to the views, so the touch helper also sees the lift and ends
        // its drag.
        return super.dispatchTouchEvent(ev);
    }

    public void getList() {
        if (mRunningRefresh) {
            return;
        }
        mRunningRefresh = true;
        swipe.startRefreshing();
        // Both "-1" arguments are passed to getTagList exactly as given.
        ApiClient.call().getTagList(Keys.getAKey(mContext), "-1", "-1").enqueue(new ResponseCallback<List<TagItem>>(this, true) {
            @Override
            public void onResponse(boolean status, Call<List<TagItem>> call, Response<List<TagItem>> response, String errBody) {
                // The base callback runs first; a false status means failure, and errBody is
                // turned into a message through ErrorMessages.
                super.onResponse(status, call, response, errBody);
                swipe.setRefreshing(false);
                LoadingDialog.show(mContext, false);
                if (status) {
                    mArray.clear();
                    // The body is added as it comes; for example, an empty list shows layout_empty
                    // and one tag or more hides it.
                    mArray.addAll(response.body());
                    layout_empty.setVisibility(mArray.size() < 1 ? View.VISIBLE : View.GONE);
                    mAdapter.notifyDataSetChanged();
                } else {
                    MessageBox.openSingle(mContext, ErrorMessages.get(mContext, errBody), null);
                }
                // Cleared only after the response is handled, so a pull-to-refresh made during a
                // load is ignored.
                mRunningRefresh = false;
            }
        });
    }

    public void initLayout() {
        // When the SETTING_AD_REMOVAL preference is set, no ad loads and the banner's bottom space
        // is collapsed.
        if (!PreferenceUtils.readBoolean(mContext, "SETTING_AD_REMOVAL")) {
            mAdView.loadAd(AppUtils.getAdRequest(mContext));
            mAdView.setVisibility(View.VISIBLE);
        } else {
            hideAd();
        }

        btn_add_tag.setOnClickListener(view -> WriteTagActivity.open(mContext, null));
        btn_settings.setOnClickListener(view -> SettingsActivity.open(mContext));

        mArray = new ArrayList<>();
        // A non-writer gets only a toast. For a writer, the callback shows the targets, stores the
        // tag id and sets the drag flag that dispatchTouchEvent checks on the lift, then starts
        // the drag.
        mAdapter = new TagAdapter(this, (tagID, writer, position, holder) -> {
            if (!writer) {
                ToastHelper.show(mContext, getString(R.string.error_writer_permission));
            } else {
                layout_change.setVisibility(View.VISIBLE);
                layout_delete.setVisibility(View.VISIBLE);
                mDragData = tagID;
                mIsItemDrag = true;
                mItemTouchHelper.startDrag(holder);
                // The scale is set to 0 before animating to 1, so the targets always grow in from
                // nothing, even when an earlier shrink was cut short.
                layout_delete.setScaleX(0);
                layout_delete.setScaleY(0);
                layout_change.setScaleX(0);
                layout_change.setScaleY(0);
                ViewCompat.animate(layout_change).scaleX(1f).scaleY(1f).setDuration(200).start();
                ViewCompat.animate(layout_delete).scaleX(1f).scaleY(1f).setDuration(200).start();
            }
        });

        // The targets start hidden; only a writer's long press shows them.
        layout_delete.setVisibility(View.GONE);
        layout_change.setVisibility(View.GONE);
        list.setHasFixedSize(true);
        list.setAdapter(mAdapter);
        list.setLayoutManager(new LinearLayoutManager(this));
        int padding = DisplayHelper.DPToPixel(mContext, 18.0F);
        list.setPadding(padding, padding, padding, padding * 2);
        ((DefaultItemAnimator) list.getItemAnimator()).setSupportsChangeAnimations(false);
        // Built after the adapter it wraps, and before any long press can call startDrag on it.
        mItemTouchHelper = new ItemTouchHelper(new DragCallback(mAdapter, true));
        mItemTouchHelper.attachToRecyclerView(list);
        // The reload is posted to the swipe view, so it runs on a later pass of the main thread
        // instead of inside the refresh callback.
        swipe.setOnRefreshListener(() -> swipe.post(() -> refreshList()));
        // The loading dialog opened here is closed in getList's callback.
        LoadingDialog.show(mContext, true);
        refreshList();
    }

    private void hideAd() {
        mAdView.setVisibility(View.GONE);
        ((RelativeLayout.LayoutParams) layout_bottom_space.getLayoutParams()).height = 0;
        layout_bottom_space.requestLayout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked and requestCode is ignored, so any child screen returning one
        // of these codes has its effect.
        switch (resultCode) {
            case 9:
            case 11:
                refreshList();
                break;
            case 18:
                hideAd();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Inflated by hand so the same root view can be passed to the font and keyboard helpers.
        View rootLayout = LayoutInflater.from(this).inflate(R.layout.activity_tag, null);
        setContentView(rootLayout);
        FontUtils.setViewGroupFont((ViewGroup) rootLayout, AppUtils.getDefaultFont(mContext), AppUtils.SIZE_FONT_DEFAULT, View.class);
        ViewHelper.setStatusBarTranslucent(this, true);
        initialize(this, true, true, false);
        // Touching any view in the tree other than an EditText hides the keyboard.
        KeyboardUtil.setOutsideHideKeyboard(mContext, rootLayout);
        initLayout();
        // watches the clipboard for copied links (a started service)
        startService(new Intent(this, CBWatcherService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only marks the activity as created; later resumes reload when another
        // screen has set UPDATE_DATA.
        if (mIsCreated) {
            if (PreferenceUtils.readBoolean(mContext, "UPDATE_DATA")) {
                refreshList();
            }
        } else {
            mIsCreated = true;
        }
        // The flag is removed on every resume, the first included, so a flag left from before
        // cannot cause a reload later.
        PreferenceUtils.remove(mContext, "UPDATE_DATA");
    }

    /**
     * If a load is already running, only the spinner call has an effect, because getList returns
     * at once.
     */
    public void refreshList() {
        swipe.startRefreshing();
        getList();
    }

    /**
     * Sends the tag ids in list order as a JSON array, e.g. ["a","b","c"].
     */
    public void saveTagIndex() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        // The ids follow mArray's current order, so this reflects whatever order the list holds
        // when the call is made.
        ArrayList<String> orderedIDs = new ArrayList<>();
        for (TagItem item : getArray()) {
            orderedIDs.add(item.get_id());
        }
        ApiClient.call().sortingTag(Keys.getAKey(mContext), new Gson().toJson(orderedIDs)).enqueue(new AbstractResponseCallback(this, true) {
            @Override
            public void onResponse(boolean isSuccess, String body, String errBody) {
                // Only the busy flag is cleared here; the response is not examined and nothing is
                // reloaded.
                mRunning = false;
            }
        });
    }
}
