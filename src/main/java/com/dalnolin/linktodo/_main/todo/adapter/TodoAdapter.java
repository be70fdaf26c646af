package com.dalnolin.linktodo._main.todo.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo._main.todo.ToDoActivity;
import com.dalnolin.linktodo._main.todo.model.ToDoItem;
import com.dalnolin.linktodo.application.AppUtils;
import com.dalnolin.linktodo.common.custom.ToastHelper;
import com.dalnolin.linktodo.common.link.DeepLinkHelper;
import com.dalnolin.linktodo.common.link.ImageLoader;
import com.dalnolin.sdk.annontation.CustomAnnontation;
import com.dalnolin.sdk.annontation.CustomAnnontationInterface;
import com.dalnolin.sdk.font.FontUtils;
import com.dalnolin.sdk.util.StringUtils;

import java.util.ArrayList;

public class TodoAdapter extends RecyclerView.Adapter<TodoAdapter.TodoViewHolder> implements TodoTouchCallback.TodoMoveListener {
    private final TodoTouchCallback.DragStartListener mDragStartListener;
    private ToDoActivity mContext;
    /**
     * One-shot flag: when true, the next finished drag skips the refresh and the save, and
     * onItemMoved clears it afterwards either way.
     */
    boolean mNotUpdateSorting;
    private boolean mWriter;

    public TodoAdapter(ToDoActivity context, boolean writer, TodoTouchCallback.DragStartListener dragStartListener) {
        mDragStartListener = dragStartListener;
        mContext = context;
        mWriter = writer;
    }

    @Override
    public int getItemCount() {
        return mContext.getArray().size();
    }

    @Override
    public void onBindViewHolder(TodoViewHolder holder, int position) {
        final ToDoItem item = mContext.getArray().get(position);

        holder.tv_title.setText(item.getTitle());
        ImageLoader.set(mContext, holder.iv_img, item.getImg(), true);

        holder.layout_frame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mDragStartListener.onStartDrag(item.get_id(), position, holder);
                return false;
            }
        });

        holder.layout_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is judged valid from the value AppUtils extracts from it, but the intent
                // is built from the raw stored URL.
                if (StringUtils.isNotEmpty(AppUtils.extractUrl(item.getUrl()))) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                    mContext.startActivity(intent);
                } else {
                    // The error text gets the bad URL appended after a blank line, or nothing when
                    // the stored URL is empty.
                    ToastHelper.show(mContext, String.format(mContext.getString(R.string.error_invalid_url), StringUtils.isNotEmpty(item.getUrl()) ? "\n\n" + item.getUrl() : ""));
                }
            }
        });

        holder.btn_share.setOnClickListener(view -> DeepLinkHelper.sendLink(mContext, item.getTitle(), item.getUrl()));

        if (mWriter) {
            // The icon reflects the completion state stored in the item at bind time.
            if (item.isComplete()) {
                holder.iv_check.setImageResource(R.mipmap.ic_launcher_round);
            } else {
                holder.iv_check.setImageResource(R.drawable.check_none);
            }
            holder.iv_check.setVisibility(View.VISIBLE);
            holder.btn_check.setOnClickListener(view -> {
                // Turns the icon edge-on over 100 ms, swaps it to the opposite state while it is
                // invisible, and turns it back. Only then does it send the new status: "Y" when
                // the item was incomplete, "N" when it was complete. The item object itself is not
                // changed here.
                ViewCompat.animate(holder.iv_check).rotationY(90).setDuration(100).withEndAction(() -> {
                    holder.iv_check.setImageResource(!item.isComplete() ? R.mipmap.ic_launcher_round : R.drawable.check_none);
                    ViewCompat.animate(holder.iv_check).rotationY(0).setDuration(100).withEndAction(() -> {
                        mContext.changeStatusToDo(ToDoActivity.TYPE_CHECK, item.get_id(), item.isComplete() ? "N" : "Y");
                    }).start();
                }).start();
            });
        } else {
            holder.iv_check.setVisibility(View.GONE);
        }
    }

    @Override
    public TodoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_todo, parent, false);
        return new TodoViewHolder(view);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        ArrayList<ToDoItem> array = mContext.getArray();

        // Remove-then-insert shifts the items in between by one; for [A,B,C], moving 0 to 2 gives
        // [B,C] and then [B,C,A].
        ToDoItem item = array.get(fromPosition);
        array.remove(fromPosition);
        array.add(toPosition, item);

        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public boolean onItemMoved(int fromPosition, int toPosition) {
        // Example: after setNotUpdateSortItemProcess(true), the next drag ends with no refresh or
        // save and the flag returns to false, so the following drag saves again.
        if (!mNotUpdateSorting) {
            notifyDataSetChanged();
            mContext.saveToDoIndex();
        }

        mNotUpdateSorting = false;
        return false;
    }

    public void setNotUpdateSortItemProcess(boolean value) {
        mNotUpdateSorting = value;
    }

    public class TodoViewHolder extends RecyclerView.ViewHolder implements TodoTouchCallback.TouchStateListener {

        @CustomAnnontationInterface.FindView
        TextView tv_title;

        @CustomAnnontationInterface.FindView
        View btn_share;

        @CustomAnnontationInterface.FindView
        ImageView iv_img;

        @CustomAnnontationInterface.FindView
        ImageView iv_check;

        @CustomAnnontationInterface.FindView
        View btn_check;

        @CustomAnnontationInterface.FindView
        View layout_frame;

        public TodoViewHolder(View itemView) {
            super(itemView);
            FontUtils.setViewGroupFont((ViewGroup) itemView, AppUtils.getDefaultFont(mContext), AppUtils.SIZE_FONT_DEFAULT, View.class);
            new CustomAnnontation(mContext, this, itemView, false);
        }

        @Override
        public void onItemSelected() {
            ViewCompat.animate(itemView).scaleX(1.05f).scaleY(1.05f).setDuration(200).start();
        }

        @Override
        public void onItemClear() {
            ViewCompat.animate(itemView).scaleX(1f).scaleY(1f).setDuration(200).start();
        }
    }
}
