package com.dalnolin.linktodo._main.todo;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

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
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo._main.invite.InviteActivity;
import com.dalnolin.linktodo._main.tag.model.TagItem;
import com.dalnolin.linktodo._main.todo.adapter.TodoAdapter;
import com.dalnolin.linktodo._main.todo.adapter.TodoTouchCallback;
import com.dalnolin.linktodo._main.todo.model.ToDoItem;
import com.dalnolin.linktodo._main.write_todo.WriteToDoActivity;
import com.dalnolin.linktodo.application.AppUtils;
import com.dalnolin.linktodo.application.Keys;
import com.dalnolin.linktodo.common.dialog.MessageBox;
import com.dalnolin.linktodo.common.custom.CustomSwipeRefreshLayout;
import com.dalnolin.linktodo.common.custom.LoadingDialog;
import com.dalnolin.linktodo.common.custom.ToastHelper;
import com.dalnolin.linktodo.network.AbstractResponseCallback;
import com.dalnolin.linktodo.network.ApiClient;
import com.dalnolin.linktodo.network.ErrorMessages;
import com.dalnolin.linktodo.network.ResponseCallback;
import com.dalnolin.linktodo.util.DisplayHelper;
import com.dalnolin.linktodo.util.ViewHelper;
import com.dalnolin.sdk.activity.PermissionActivity;
import com.dalnolin.sdk.annontation.CustomAnnontationInterface;
import com.dalnolin.sdk.font.FontUtils;
import com.dalnolin.sdk.util.AnimationHelper;
import com.dalnolin.sdk.util.KeyboardUtil;
import com.dalnolin.sdk.util.PreferenceUtils;
import com.dalnolin.sdk.util.StringUtils;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotated view fields are never assigned in this class, so initLayout depends on them being
 * set by the time it runs, after initialize in onCreate.
 */
public class ToDoActivity extends PermissionActivity {

    @CustomAnnontationInterface.FindView
    RecyclerView list;
    @CustomAnnontationInterface.FindView
    CustomSwipeRefreshLayout swipe;
    @CustomAnnontationInterface.FindView(id = R.id.adView)
    AdView mAdView;
    @CustomAnnontationInterface.FindView(textsize = 25)
    TextView tv_plus;
    @CustomAnnontationInterface.FindView(textsize = AppUtils.SIZE_FONT_TITLE)
    TextView tv_title;
    @CustomAnnontationInterface.FindView(textsize = 15)
    TextView tv_text_empty2;
    @CustomAnnontationInterface.FindView(textsize = 15)
    TextView tv_text_empty1;

    @CustomAnnontationInterface.FindView
    View layout_bottom_space;
    @CustomAnnontationInterface.FindView
    View layout_delete;
    @CustomAnnontationInterface.FindView
    View layout_change;
    @CustomAnnontationInterface.FindView
    View btn_invite;
    @CustomAnnontationInterface.FindView
    View layout_empty;
    @CustomAnnontationInterface.FindView
    View btn_add_todo;
    @CustomAnnontationInterface.FindView
    ProgressBar progressBar;

    /**
     * Sent as the type argument of changeStatusToDo, whose callback branches on these same two
     * values.
     */
    public static final String TYPE_CHECK = "1";
    public static final String TYPE_DELETE = "0";

    /**
     * Created in initLayout, then changed in place by getList and by a drag-delete; setArray
     * replaces the reference.
     */
    ArrayList<ToDoItem> mArray;
    ToDoActivity mContext;
    TodoAdapter mAdapter;
    ItemTouchHelper mItemTouchHelper;
    /**
     * initLayout overwrites mTagString with the display title, and that title is what gets saved
     * and passed to InviteActivity.
     */
    String mTagString, mTagID;
    /**
     * mIsWriter gates adding and dragging; mIsOpen can be updated from the "open" extra of any
     * returning result.
     */
    boolean mIsWriter, mIsOpen;
    /**
     * mRunning is shared by changeStatusToDo and saveToDoIndex, so only one of the two can be in
     * flight at a time.
     */
    boolean mRunning, mRunningRefresh;
    boolean mAdRemoval;
    /**
     * Lets onResume skip its first call, which happens right after onCreate has already started a
     * load.
     */
    boolean mIsCreated;
    /**
     * Kept so the release handler can cancel the endless pulse before shrinking the targets.
     */
    Animation mAniChange, mAniDelete;

    /**
     * Puts the four extras that onCreate reads back under the same keys; request code 1000 is not
     * checked anywhere in this class.
     */
    public static void open(Activity activity, TagItem tagItem) {
        Intent intent = new Intent(activity, ToDoActivity.class);
        intent.putExtra("tag_id", tagItem.get_id());
        intent.putExtra("tag", tagItem.getTag());
        intent.putExtra("writer", tagItem.isWriter());
        intent.putExtra("open", tagItem.isOpen());
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * 링크 상태 변경 (삭제 / 완료)
     */
    public void changeStatusToDo(String type, final String todoID, final String value) {
        // A call made while another is in flight is dropped, not queued.
        if (mRunning) {
            return;
        }
        mRunning = true;
        LoadingDialog.show(mContext, true);
        ApiClient.call().changeStatusToDo(Keys.getAKey(mContext), type, todoID,String.valueOf(value)).enqueue(new AbstractResponseCallback(this,true) {
            @Override
            public void onResponse(boolean isSuccess, String body, String errBody) {
                LoadingDialog.show(mContext, false);
                // A delete reloads the whole list from the server. A check updates only the first
                // item with a matching id and redraws that one row; for example value "Y" marks it
                // complete and any other value marks it incomplete.
                if (type.equals(TYPE_DELETE)) {
                    refreshList();
                    setResult(11);
                } else if (type.equals(TYPE_CHECK)) {
                    for (int i = 0; i < getArray().size(); i++) {
                        ToDoItem item = getArray().get(i);
                        if (todoID.equals(item.get_id())) {
                            item.setComplete(value.equals("Y"));
                            getArray().set(i, item);
                            mAdapter.notifyItemChanged(i);
                            setResult(11);
                            break;
                        }
                    }
                }
                mRunning = false;
            }
        });
    }

    /**
     * Id of the item being dragged; set in the adapter's drag callback and cleared on release.
     */
    private String mDragData;
    private boolean mIsItemDrag;

    /**
     * Handled at activity level so the release is seen wherever it lands, even while
     * ItemTouchHelper owns the gesture; the event is always passed on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mIsItemDrag) {
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            // Only ACTION_UP is acted on, and only while a drag is active.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    Rect rectDelete = new Rect();
                    layout_delete.getHitRect(rectDelete);
                    Rect rectEdit = new Rect();
                    layout_change.getHitRect(rectEdit);
                    // Cancelling first stops the repeating pulse, which would otherwise keep
                    // scaling the view while it shrinks.
                    if (mAniChange != null) {
                        mAniChange.cancel();
                        mAniChange = null;
                    }
                    if (mAniDelete != null) {
                        mAniDelete.cancel();
                        mAniDelete = null;
                    }
                    // Both targets shrink to zero over 200 ms and become GONE afterwards,
                    // whichever one was hit.
                    ViewCompat.animate(layout_delete).scaleX(0.0f).scaleY(0.0f).setDuration(200).withEndAction(() -> layout_delete.setVisibility(View.GONE)).start();
                    ViewCompat.animate(layout_change).scaleX(0.0f).scaleY(0.0f).setDuration(200).withEndAction(() -> layout_change.setVisibility(View.GONE)).start();
                    // The item is removed locally first, so the list updates at once; the server
                    // delete then triggers refreshList, which replaces this local state with the
                    // server's list.
                    if (rectDelete.contains(x, y)) {// 삭제
                        mAdapter.setNotUpdateSortItemProcess(true);
                        for (int i = 0; i < getArray().size(); i++) {
                            if (mDragData.equals(getArray().get(i).get_id())) {
                                getArray().remove(i);
                                break;
                            }
                        }
                        if (getArray().size() < 1) {
                            layout_empty.setVisibility(View.VISIBLE);
                        }
                        changeStatusToDo(TYPE_DELETE, mDragData,null);
                        mAdapter.notifyDataSetChanged();
                    } else if (rectEdit.contains(x, y)) {// 수정
                        mAdapter.setNotUpdateSortItemProcess(true);
                        for (int i = 0; i < getArray().size(); i++) {
                            if (mDragData.equals(getArray().get(i).get_id())) {
                                ToDoItem item = getArray().get(i);
                                WriteToDoActivity.open(mContext, false, item.getTag(), item.get_id(), item.getUrl(), item.getTitle());
                                break;
                            }
                        }
                        refreshList();
                    }
                    // Cleared even when neither target was hit, so later touches pass straight
                    // through.
                    mIsItemDrag = false;
                    mDragData = null;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public ArrayList<ToDoItem> getArray() {
        return mArray;
    }

    /**
     * Page index and limit of -1 are sent as "-1", and items are appended, not inserted at the
     * top.
     */
    public void getList(boolean isRefresh) {
        getList(isRefresh, -1, -1, false);
    }

    /**
     * In top-insert mode each item goes to index 0 in reply order, so a reply of [A, B] leaves B
     * above A at the head of the list. Otherwise items are appended, after clearing when isRefresh
     * is set.
     */
    public void getList(final boolean isRefresh, int pageIndex, int pageLimit, final boolean isTopInsert) {
        if (mRunningRefresh) {
            return;
        }
        mRunningRefresh = true;
        swipe.startRefreshing();
        ApiClient.call().getToDoList(Keys.getAKey(mContext), mTagID, String.valueOf(pageIndex), String.valueOf(pageLimit)).enqueue(new ResponseCallback<List<ToDoItem>>(this,true) {
            @Override
            public void onResponse(boolean status, Call<List<ToDoItem>> call, Response<List<ToDoItem>> response, String errBody) {
                // The swipe spinner and the loading dialog are hidden on every reply, failed or
                // not.
                super.onResponse(status, call, response, errBody);
                swipe.setRefreshing(false);
                LoadingDialog.show(mContext, false);
                if (status) {
                    layout_empty.setVisibility(View.GONE);
                    List<ToDoItem> responses = response.body();
                    ArrayList<ToDoItem> tmpArray = new ArrayList<>();
                    for (ToDoItem item : responses) {
                        if (isTopInsert) {
                            mArray.add(0, item);
                        } else {
                            tmpArray.add(item);
                        }
                    }
                    // The clear runs after the top inserts, so isRefresh together with
                    // isTopInsert leaves only tmpArray, which is empty in that case.
                    if (isRefresh) { // 처음 리스트 무조건 갱신
                        mArray.clear();
                    }
                    mArray.addAll(tmpArray);
                    // The empty layout appears only after a successful reply leaves no items; on
                    // failure a message box is shown and the list stays as it was.
                    if (mArray.size() < 1) {
                        layout_empty.setVisibility(View.VISIBLE);
                    }
                    mAdapter.notifyDataSetChanged();
                    swipe.setRefreshing(false);
                } else {
                    MessageBox.openSingle(mContext, ErrorMessages.get(mContext, errBody), null);
                }
                // Cleared on both paths so the next load can start.
                mRunningRefresh = false;
            }
        });
    }

    /**
     * Must run after the tag fields are set. It creates mArray and mAdapter, so getArray returns
     * null before this runs.
     */
    public void initLayout() {
        tv_text_empty1.setText(getString(R.string.link_name));
        mAdRemoval = PreferenceUtils.readBoolean(mContext, "SETTING_AD_REMOVAL");
        // With ads removed, the ad view is hidden and the bottom spacer's height is set to zero.
        if (!mAdRemoval) {
            mAdView.loadAd(AppUtils.getAdRequest(mContext));
            mAdView.setVisibility(View.VISIBLE);
        } else {// ADs 제거
            mAdView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) layout_bottom_space.getLayoutParams());
            params.height = 0;
        }

        // An empty tag falls back to a placeholder title; otherwise the tag is formatted into the
        // R.string.tag pattern.
        if (StringUtils.isEmpty(mTagString)) {
            mTagString = getString(R.string.none_title_tag);
        } else {
            mTagString = String.format(getString(R.string.tag), mTagString);
        }

        tv_title.setText(mTagString);
        btn_add_todo.setOnClickListener(view -> {
            if (!mIsWriter) {
                ToastHelper.show(mContext, getString(R.string.error_writer_permission));
            } else {
                WriteToDoActivity.open(mContext, mTagID);
            }
        });

        btn_invite.setOnClickListener(view -> InviteActivity.open(mContext, mTagID, mTagString, mIsOpen, mIsWriter));
        mArray = new ArrayList<>();
        // The callback gets the dragged item's id and its holder. For writers, both targets start
        // at scale 0, grow to full size over 200 ms, and then pulse between 1 and 0.95 around
        // their centre, 300 ms each way, until release cancels them.
        mAdapter = new TodoAdapter(this, mIsWriter, (dragData, position, holder) -> {
            if (!mIsWriter) {
                ToastHelper.show(mContext, getString(R.string.error_writer_permission));
            } else {
                layout_change.setVisibility(View.VISIBLE);
                layout_delete.setVisibility(View.VISIBLE);
                mDragData = dragData;
                mIsItemDrag = true;
                // Setting mIsItemDrag makes dispatchTouchEvent watch for the release that picks
                // delete or change.
                mItemTouchHelper.startDrag(holder);
                layout_delete.setScaleX(0);
                layout_delete.setScaleY(0);
                layout_change.setScaleX(0);
                layout_change.setScaleY(0);
                ViewCompat.animate(layout_change).scaleX(1f).scaleY(1f).setDuration(200).withEndAction(() -> {
                    mAniChange = AnimationHelper.init(new ScaleAnimation(1, 0.95f, 1, 0.95f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F), 300, false, null);
                    AnimationHelper.setMotion(mContext, mAniChange, android.R.anim.accelerate_decelerate_interpolator);
                    mAniChange.setRepeatMode(Animation.REVERSE);
                    mAniChange.setRepeatCount(Animation.INFINITE);
                    layout_change.startAnimation(mAniChange);
                }).start();
                ViewCompat.animate(layout_delete).scaleX(1f).scaleY(1f).setDuration(200).withEndAction(() -> {
                    mAniDelete = AnimationHelper.init(new ScaleAnimation(1, 0.95f, 1, 0.95f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F), 300, false, null);
                    AnimationHelper.setMotion(mContext, mAniDelete, android.R.anim.accelerate_decelerate_interpolator);
                    mAniDelete.setRepeatMode(Animation.REVERSE);
                    mAniDelete.setRepeatCount(Animation.INFINITE);
                    layout_delete.startAnimation(mAniDelete);
                }).start();
            }
        });

        layout_delete.setVisibility(View.GONE);
        layout_change.setVisibility(View.GONE);
        list.setHasFixedSize(true);
        list.setAdapter(mAdapter);
        // A change duration of 0 and no change animations let notifyItemChanged, used when an item
        // is checked, redraw the row without a crossfade.
        list.getItemAnimator().setChangeDuration(0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
        int padding = DisplayHelper.DPToPixel(mContext, 18.0F);
        // 18 dp on three sides and twice that at the bottom.
        list.setPadding(padding, padding, padding, padding * 2);
        ((DefaultItemAnimator) list.getItemAnimator()).setSupportsChangeAnimations(false);
        mItemTouchHelper = new ItemTouchHelper(new TodoTouchCallback(mAdapter, mIsWriter));
        mItemTouchHelper.attachToRecyclerView(list);
        // The refresh is posted to the swipe view instead of being called directly from the
        // listener.
        swipe.setOnRefreshListener(() -> {
            swipe.post(() -> refreshList());
        });
        mAdapter.notifyDataSetChanged();
        // The dialog stays up until the first getList reply hides it. The refresh is posted back to
        // the main thread.
        LoadingDialog.show(mContext, true);
        Observable.just(list).subscribeOn(Schedulers.io()).subscribe(recyclerView -> runOnUiThread(() -> refreshList()));
    }

    /**
     * Branches on resultCode, not requestCode. Code 9 fetches a single item (page 0, limit 1) and
     * inserts it at the top; code 11 reloads everything. Both pass 11 up to this screen's opener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 9:
                setResult(11);
                LoadingDialog.show(mContext,true);
                getList(false, 0, 1,true);
                break;
            case 11:
                setResult(11);
                refreshList();
                break;
            default:
                break;
        }
        // If the result carries no "open" extra, the current value is kept.
        if (data != null) {
            mIsOpen = data.getBooleanExtra("open", mIsOpen);
        }
    }

    /**
     * Reads the same keys that open() and onSaveInstanceState write, preferring saved state when
     * it exists.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mTagID = getIntent().getStringExtra("tag_id");
            mTagString = getIntent().getStringExtra("tag");
            mIsWriter = getIntent().getBooleanExtra("writer", false);
            mIsOpen = getIntent().getBooleanExtra("open", false);
        }else{
            mTagID = savedInstanceState.getString("tag_id");
            mTagString = savedInstanceState.getString("tag");
            mIsWriter = savedInstanceState.getBoolean("writer");
            mIsOpen = savedInstanceState.getBoolean("open");
        }
        mContext = this;
        // Inflated by hand so that the root view can be passed to the font and keyboard helpers.
        View rootLayout = LayoutInflater.from(this).inflate(R.layout.activity_todo, null);
        setContentView(rootLayout);
        FontUtils.setViewGroupFont((ViewGroup) rootLayout, AppUtils.getDefaultFont(mContext),
                AppUtils.SIZE_FONT_DEFAULT, View.class);
        ViewHelper.setStatusBarTranslucent(this, true);
        initialize(this, true, true, false);
        KeyboardUtil.setOutsideHideKeyboard(mContext, rootLayout);
        initLayout();
    }

    /**
     * Later resumes reload only when the UPDATE_DATA preference is set. The preference is removed
     * on every resume, including the first, so a flag already set then is dropped without a
     * reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mIsCreated) {
            if (PreferenceUtils.readBoolean(mContext, "UPDATE_DATA")) {
                setResult(11);
                refreshList();
            }
        } else {
            mIsCreated = true;
        }
        PreferenceUtils.remove(mContext, "UPDATE_DATA");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match those read in onCreate; mTagString is already the formatted title at this
        // point.
        outState.putString("tag_id", mTagID);
        outState.putString("tag", mTagString);
        outState.putBoolean("writer", mIsWriter);
        outState.putBoolean("open", mIsOpen);
    }

    /**
     * The spinner starts even if getList then drops the call because a load is already running.
     */
    public void refreshList() {
        swipe.startRefreshing();
        getList(true);
    }

    /**
     * Sends the ids in their current list order as a JSON array, e.g. ["a","b"]. It is skipped
     * while a status change holds mRunning, and its reply only hides the dialog and clears the
     * flag.
     */
    public void saveToDoIndex() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        LoadingDialog.show(mContext, true);
        ArrayList<String> orderedIDs = new ArrayList<>();
        for (int i = 0; i < getArray().size(); i++) {
            orderedIDs.add(getArray().get(i).get_id());
        }
        String json = new Gson().toJson(orderedIDs);
        ApiClient.call().sortingToDo(Keys.getAKey(mContext),mTagID,json).enqueue(new AbstractResponseCallback() {
            @Override
            public void onResponse(boolean isSuccess, String body, String errBody) {
                LoadingDialog.show(mContext, false);
                mRunning = false;
            }
        });
    }

    /**
     * Only the reference is replaced; no adapter notification is made here.
     */
    public void setArray(ArrayList<ToDoItem> array) {
        this.mArray = array;
    }
}
