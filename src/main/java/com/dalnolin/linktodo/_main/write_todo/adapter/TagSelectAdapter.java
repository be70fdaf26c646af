package com.dalnolin.linktodo._main.write_todo.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo._main.write_tag.WriteTagActivity;
import com.dalnolin.linktodo._main.write_todo.model.TodoItem;
import com.dalnolin.linktodo.application.AppUtils;
import com.dalnolin.linktodo.common.listener.ItemClickListener;
import com.dalnolin.linktodo.common.custom.CustomArcGraphView;
import com.dalnolin.linktodo.util.ViewHelper;
import com.dalnolin.sdk.annontation.CustomAnnontation;
import com.dalnolin.sdk.annontation.CustomAnnontationInterface.FindView;
import com.dalnolin.sdk.font.FontUtils;
import com.dalnolin.sdk.util.StringUtils;
import com.dalnolin.sdk.widget.list.recyclerview._BaseRecyclerViewAdapter;

public class TagSelectAdapter<T> extends _BaseRecyclerViewAdapter<T> {
    /**
     * Receives taps on ordinary tag cells; the add cell never reaches it, because its click opens
     * the tag editor instead.
     */
    ItemClickListener mListener;

    public TagSelectAdapter(Context context, ItemClickListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    public void onBindNormalItemView(RecyclerView.ViewHolder holder, int position) {
        super.onBindNormalItemView(holder, position);

        final TodoItem item = (TodoItem) getItem(position);
        TagViewHolder viewHolder = (TagViewHolder) holder;

        if (item.isAdd()) {
            // "add" cell: opens the tag editor
            viewHolder.iv_graph.setColorCircle(ViewHelper.getColor(mContext, R.color.defaultTextColor), false);
            viewHolder.iv_graph.setPercent(1, 0);
            viewHolder.tv_tag.setText("+");
            FontUtils.setFontSize(viewHolder.tv_tag, 20);

            // The adapter's context is cast to Activity here, so it must be built with an Activity
            // or the tap throws ClassCastException.
            viewHolder.layout_frame.setOnClickListener(v -> WriteTagActivity.open((Activity) mContext, null, false));
        } else {
            // An empty tag shows the no-tag title; any other tag is put into the R.string.tag
            // format string.
            if (StringUtils.isEmpty(item.getTag())) {
                viewHolder.tv_tag.setText(mContext.getString(R.string.none_title_tag));
            } else {
                viewHolder.tv_tag.setText(String.format(mContext.getString(R.string.tag), item.getTag()));
            }
            FontUtils.setFontSize(viewHolder.tv_tag, AppUtils.SIZE_FONT_DEFAULT);
            viewHolder.iv_graph.setColorCircle(item.getColor(), false);

            // The position is captured at bind time and sent with a null second argument; the
            // fragment looks the item up again by that position.
            viewHolder.layout_frame.setOnClickListener(v -> mListener.onClick(position, null));
        }
        // Holders are recycled, so visibility and click listeners are set on every bind, in both
        // branches; otherwise a reused cell would keep the last item's state.
        viewHolder.iv_shared.setVisibility(item.isShared() ? View.VISIBLE : View.GONE);
        viewHolder.iv_graph.setPercent(1, 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; the parent is
        // still passed so the layout params resolve against it.
        return new TagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_todo_tag_select, parent, false));
    }

    public class TagViewHolder extends BaseRecyclerViewItem {
        @FindView
        CustomArcGraphView iv_graph;
        @FindView
        View layout_circle;
        @FindView
        View layout_frame;
        @FindView(textsize = AppUtils.SIZE_FONT_DEFAULT)
        TextView tv_tag;
        @FindView
        View iv_shared;

        public TagViewHolder(View v) {
            super(v);
            // The default font is applied to the whole item first.
            FontUtils.setViewGroupFont((ViewGroup) itemView, AppUtils.getDefaultFont(mContext), AppUtils.SIZE_FONT_DEFAULT, View.class);
            // The CustomAnnontation call fills the @FindView fields; they are null until it runs,
            // so nothing in this constructor can use them before this line.
            new CustomAnnontation(mContext, this, v, false);
        }
    }
}
