package com.dalnolin.linktodo._main.tag.adapter;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo._main.tag.TagActivity;
import com.dalnolin.linktodo._main.tag.model.TagItem;
import com.dalnolin.linktodo._main.todo.ToDoActivity;
import com.dalnolin.linktodo.application.AppUtils;
import com.dalnolin.linktodo.common.custom.CustomArcGraphView;
import com.dalnolin.sdk.annontation.CustomAnnontation;
import com.dalnolin.sdk.annontation.CustomAnnontationInterface;
import com.dalnolin.sdk.font.FontUtils;
import com.dalnolin.sdk.util.StringUtils;

import java.util.ArrayList;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> implements DragCallback.MoveListener {

  private final DragCallback.DragStartListener mDragStartListener;
  private TagActivity mContext;
  /**
   * One-shot flag: when true, the next onItemMoved skips its update, and that call clears the
   * flag.
   */
  boolean mNotUpdateSorting;

  public class TagViewHolder extends RecyclerView.ViewHolder implements DragCallback.ItemTouchViewHolder {
    @CustomAnnontationInterface.FindView
    View layout_frame;
    @CustomAnnontationInterface.FindView
    CustomArcGraphView iv_graph;
    @CustomAnnontationInterface.FindView(visible = View.GONE)
    View iv_shared;
    @CustomAnnontationInterface.FindView(textsize = 15)
    TextView tv_tag;
    @CustomAnnontationInterface.FindView(textsize = 10)
    TextView tv_progress;

    public TagViewHolder(View view) {
      super(view);
      FontUtils.setViewGroupFont((ViewGroup) view, AppUtils.getDefaultFont(mContext), AppUtils.SIZE_FONT_DEFAULT, View.class);
      // onBindViewHolder uses the annotated fields, and they are assigned nowhere else in this
      // class, so this binding must run before any row is bound.
      new CustomAnnontation(mContext, this, view, false);
    }

    @Override
    public void onItemSelected() {
      // Enlarges the picked-up row by 5% over 200 ms; onItemClear animates it back to normal size.
      ViewCompat.animate(itemView).scaleX(1.05f).scaleY(1.05f).setDuration(200).start();
    }

    @Override
    public void onItemClear() {
      ViewCompat.animate(itemView).scaleX(1f).scaleY(1f).setDuration(200).start();
    }
  }

  public TagAdapter(TagActivity context, DragCallback.DragStartListener dragStartListener) {
    mDragStartListener = dragStartListener;
    mContext = context;
  }

  @Override
  public int getItemCount() {
    return mContext.getArray().size();
  }

  @Override
  public void onBindViewHolder(final TagViewHolder holder, final int position) {
    final TagItem item = mContext.getArray().get(position);
    // The position is captured when the row is bound; returning false leaves the long click
    // unconsumed.
    holder.layout_frame.setOnLongClickListener(view -> {
      mDragStartListener.onStartDrag(item.get_id(), item.isWriter(), position, holder);
      return false;
    });
    holder.iv_shared.setVisibility(item.isShared() ? View.VISIBLE : View.GONE);
    // A tag with an empty name shows the placeholder title instead of the formatted name.
    if (StringUtils.isEmpty(item.getTag())) holder.tv_tag.setText(mContext.getString(R.string.none_title_tag));
    else holder.tv_tag.setText(String.format(mContext.getString(R.string.tag), item.getTag()));

    // A tag with no items shows the empty-tag text; otherwise it shows progress against size, for
    // example 3 of 5.
    if (item.getSize() > 0)
      holder.tv_progress.setText(String.format(mContext.getString(R.string.progress), item.getProgress(), item.getSize()));
    else
      holder.tv_progress.setText(mContext.getString(R.string.empy_tag));
    holder.layout_frame.setOnClickListener(view -> {
      ToDoActivity.open(mContext, item);
    });
    holder.iv_graph.setPercent(item.getSize(), item.getProgress());
    holder.iv_graph.setColorCircle(item.getColor(), true);
  }

  @Override
  public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_todo_tag, parent, false);
    return new TagViewHolder(view);
  }

  @Override
  public boolean onItemMove(int fromPosition, int toPosition) {
    // Moves the entry inside the activity's own list; for [A,B,C] moved from 0 to 2, removing A
    // gives [B,C] and inserting at 2 gives [B,C,A].
    ArrayList<TagItem> tmp = mContext.getArray();
    TagItem item = tmp.get(fromPosition);
    tmp.remove(fromPosition);
    tmp.add(toPosition, item);
    notifyItemMoved(fromPosition, toPosition);
    return true;
  }

  /**
   * call drag finish method
   *
   * @param dragFrom Drag start position
   * @param dragTo   Drag end position
   */
  @Override
  public boolean onItemMoved(int dragFrom, int dragTo) {
    // notifyDataSetChanged rebinds every row, which refreshes the positions captured by the
    // long-click listeners after the moves.
    if (!mNotUpdateSorting) {
      notifyDataSetChanged();
      mContext.saveTagIndex();
    }
    // Cleared on every call, so one skip request covers only one drag.
    mNotUpdateSorting = false;
    // DragCallback ignores this return value.
    return false;
  }

  /**
   * Skips the sort update after the next finished drag.
   *
   * @param enable true to skip the update once
   */
  public void setNotUpdateSortItemProcess(boolean enable) {
    mNotUpdateSorting = enable;
  }

}
