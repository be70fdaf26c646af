/*
 * Drives long-press drag reordering of a tag RecyclerView for ItemTouchHelper. Each step of a drag
 * goes to TagAdapter.onItemMove, while the first source position and the latest target position
 * are kept in dragFrom and dragTo. When the gesture ends, clearView reports the net move once
 * through onItemMoved and resets both fields to -1. View holders that implement
 * ItemTouchViewHolder are told when they are picked up and when they are released, so they can
 * change how they look.
 */
package com.dalnolin.linktodo._main.tag.adapter;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * RecyclerView item drag callback
 */
public class DragCallback extends ItemTouchHelper.Callback {

  private final TagAdapter mAdapter;

  public final static float ALPHA_FULL = 1.0f;
  /**
   * -1 means no drag is in progress; onMove sets it on the first step of a gesture and it stays
   * set until clearView.
   */
  int dragFrom = -1;
  int dragTo = -1;
  /**
   * When false, getMovementFlags returns 0, so no row can be dragged or swiped.
   */
  boolean mDrag;

  public DragCallback(TagAdapter adapter, boolean drag) {
    mAdapter = adapter;
    mDrag = drag;
  }

  @Override
  public boolean isLongPressDragEnabled() {
    return true;
  }

  @Override
  public boolean isItemViewSwipeEnabled() {
    return true;
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    if (mDrag) {
      final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
      // Swipe flags stay 0, so rows can only be dragged, in any of the four directions.
      final int swipeFlags = 0;
      return makeMovementFlags(dragFlags, swipeFlags);
    }
    return 0;
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
    // Rows with different view types never swap places.
    if (source.getItemViewType() != target.getItemViewType()) {
      return false;
    }
    final int fromPosition = source.getAdapterPosition();
    final int toPosition = target.getAdapterPosition();
    // Only the first step sets dragFrom; for a drag from 2 to 4, onMove runs with (2,3) and then
    // (3,4), which leaves dragFrom at 2 and dragTo at 4.
    if (dragFrom == -1) {
      dragFrom = fromPosition;
    }
    dragTo = toPosition;
    mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    return true;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

  }

  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    super.clearView(recyclerView, viewHolder);
    viewHolder.itemView.setAlpha(ALPHA_FULL);
    if (viewHolder instanceof ItemTouchViewHolder) {
      // Tell the view holder it's time to restore the idle state
      ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
      itemViewHolder.onItemClear();
    }
    // A drag that ends where it started (dragFrom equals dragTo) or that never moved (-1) reports
    // nothing; otherwise onItemMoved gets the net positions, for example (2,4).
    if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
      notifyMoveFinished(dragFrom, dragTo);
    }
    // Reset so that the next gesture records its own start position.
    dragTo = dragFrom = -1;
  }

  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    // Only a pickup triggers onItemSelected; the release back to idle is handled in clearView.
    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
      if (viewHolder instanceof ItemTouchViewHolder) {
        // Let the view holder know that this item is being moved or dragged
        ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
        itemViewHolder.onItemSelected();
      }
    }
    super.onSelectedChanged(viewHolder, actionState);
  }

  public interface DragStartListener {
    void onStartDrag(String tagId, boolean writer, int position, RecyclerView.ViewHolder holder);
  }

  public interface ItemTouchViewHolder {
    void onItemSelected();

    void onItemClear();
  }

  public interface MoveListener {
    boolean onItemMove(int startPosition, int endPosition);

    boolean onItemMoved(int startPosition, int endPosition);
  }

  private void notifyMoveFinished(int dragFrom, int dragTo) {
    mAdapter.onItemMoved(dragFrom, dragTo);
  }

  @Override
  public void onChildDraw(Canvas c, RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder,
                          float dX, float dY, int actionState, boolean isCurrentlyActive) {
    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
  }
}
