package com.dalnolin.linktodo._main.write_todo.fragment;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo._main.write_todo.WriteToDoActivity;
import com.dalnolin.linktodo._main.write_todo.adapter.TagSelectAdapter;
import com.dalnolin.linktodo._main.write_todo.model.TodoItem;
import com.dalnolin.linktodo.application.AppUtils;
import com.dalnolin.linktodo.application.Keys;
import com.dalnolin.linktodo.common.dialog.MessageBox;
import com.dalnolin.linktodo.common.listener.ItemClickListener;
import com.dalnolin.linktodo.common.custom.CustomSwipeRefreshLayout;
import com.dalnolin.linktodo.common.custom.LoadingDialog;
import com.dalnolin.linktodo.common.custom.ToastHelper;
import com.dalnolin.linktodo.network.ApiClient;
import com.dalnolin.linktodo.network.ErrorMessages;
import com.dalnolin.linktodo.network.ResponseCallback;
import com.dalnolin.linktodo.util.DisplayHelper;
import com.dalnolin.sdk.annontation.CustomAnnontation;
import com.dalnolin.sdk.annontation.CustomAnnontationInterface.FindView;
import com.dalnolin.sdk.font.FontUtils;
import com.dalnolin.sdk.util.KeyboardUtil;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class TagListFragment extends Fragment {
    @FindView(textsize = 15)
    View btn_prev;
    @FindView
    CustomSwipeRefreshLayout swipe;

    @FindView
    LinearLayout layout_empty, layout_header;
    @FindView(id = R.id.list)
    RecyclerView mList;

    WriteToDoActivity mContext;
    TagSelectAdapter mAdapter;
    boolean mRunning, mIsCreated;

    public static TagListFragment newInstance(int position) {
        TagListFragment f = new TagListFragment();
        Bundle args = new Bundle();
        // The page position is stored under "step".
        args.putInt("step", position);
        f.setArguments(args);

        return f;
    }

    public void getList(boolean refresh) {
        // start and count of -1 are sent to the server as the strings "-1"; resume is false, so
        // the results are appended rather than inserted.
        getList(refresh, -1, -1, false);
    }

    public void getList(boolean refresh, int start, int count, boolean resume) {
        ApiClient.call().
                getTagListSummary(Keys.getAKey(mContext), String.valueOf(start), String.valueOf(count)).
                enqueue(new ResponseCallback<List<TodoItem>>(mContext, true) {

                    @Override
                    public void onResponse(boolean success, Call<List<TodoItem>> call, Response<List<TodoItem>> response, String errBody) {
                        super.onResponse(success, call, response, errBody);
                        // The refresh spinner and the loading dialog are closed before branching,
                        // so they close on failure as well as on success.
                        swipe.setRefreshing(false);
                        LoadingDialog.show(mContext, false);

                        if (success == false) MessageBox.openSingle(mContext, ErrorMessages.get(mContext, errBody), null);
                        else {
                            List<TodoItem> list = response.body();
                            List<TodoItem> temp = new ArrayList<>();
                            // In resume mode each item is inserted at index 1, just after the add
                            // cell, so they end up reversed: [A,B,C] gives add,C,B,A. In resume
                            // mode temp stays empty.
                            for (int i = 0; i < list.size(); i++) {
                                TodoItem item = list.get(i);
                                if (resume) {
                                    mAdapter.add(1, item);
                                } else {
                                    temp.add(item);
                                }
                            }

                            // On refresh the adapter is cleared and the add cell is put first,
                            // then temp follows: [A,B,C] gives add,A,B,C. Because this clear runs
                            // after the loop, any items inserted in resume mode are wiped when
                            // refresh is also true.
                            if (refresh == true) {
                                mAdapter.clear();
                                // the first cell is the "add tag" button
                                TodoItem item = new TodoItem();
                                item.setAdd(true);
                                mAdapter.add(item);
                            }
                            mAdapter.addAll(temp);
                            // A single full notify covers the clear, the add cell and the appended
                            // items.
                            mAdapter.notifyDataSetChanged();
                            swipe.setRefreshing(false);
                        }
                    }
                });
    }

    public void initLayout(Bundle bundle) {
        layout_empty.setVisibility(View.GONE);

        // Goes back to the title step.
        btn_prev.setOnClickListener(v -> mContext.Step(WriteToDoActivity.STEP_2));

        mList.setItemAnimator(new DefaultItemAnimator());
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);

        mList.setLayoutManager(layoutManager);

        mAdapter = new TagSelectAdapter(mContext, new ItemClickListener() {
            @Override
            public void onClick(int position, Object v) {
                // Only ordinary tag cells call this, so position never points at the add cell.
                TodoItem item = (TodoItem) mAdapter.getItem(position);
                if (item.isWriter() == false) {
                    ToastHelper.show(mContext, getString(R.string.error_writer_permission));
                    return;
                }
                mContext.getToDoParams().setTag(item.get_id());
                mContext.save();
            }

            @Override
            public void onLongClick(int position, Object v) {

            }
        });

        int padding = DisplayHelper.DPToPixel(mContext, 15);
        // With 15dp padding the bottom gets 45dp, three times the other sides.
        mList.setPadding(padding, padding, padding, padding * 3);
        mList.setAdapter(mAdapter);

        // Posting defers the refresh to the swipe view's message queue, so it runs after the
        // gesture callback returns.
        swipe.setOnRefreshListener(() -> swipe.post(() -> refreshList()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 9 reloads the list; the request code is not checked.
        switch (resultCode) {
            case 9:
                refreshList();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = (WriteToDoActivity) getActivity();

        View v = inflater.inflate(R.layout.fragment_write_todo_3, container, false);
        FontUtils.setViewGroupFont((ViewGroup) v, AppUtils.getDefaultFont(mContext), AppUtils.SIZE_FONT_DEFAULT, View.class);
        // The @FindView fields are bound here, and initLayout reads them, so this call must come
        // first.
        new CustomAnnontation(mContext, this, v);

        initLayout(savedInstanceState);

        return v;
    }

    public void refreshList() {
        // resetLoadMore clears the paging state before getList(true) clears the adapter and
        // rebuilds it with the add cell first.
        swipe.startRefreshing();
        mAdapter.resetLoadMore();
        getList(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Each time the page is shown, the keyboard is hidden, the loading dialog is shown, and
        // the list is reloaded on the main thread.
        if (isVisibleToUser) {
            KeyboardUtil.hideKeyboard(mContext);

            LoadingDialog.show(mContext, true);
            // The emitted view is ignored. The hop through the io scheduler only makes refreshList
            // run after this method returns.
            Observable.just(mList)
                    .subscribeOn(Schedulers.io())
                    .subscribe(view -> mContext.runOnUiThread(() -> refreshList()));
        }
    }
}
