package com.dalnolin.linktodo._main.todo.adapter;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class TodoTouchCallback extends ItemTouchHelper.Callback {
    public static final float ALPHA_FULL = 1;
    private final TodoAdapter mAdapter;
    boolean mDrag;

    public TodoTouchCallback(TodoAdapter adapter, boolean drag) {
        mAdapter = adapter;
        mDrag = drag;
    }

    /**
     * -1 means no drag is in progress; dragFrom keeps the first start position and dragTo the
     * latest target.
     */
    int dragFrom = -1;
    int dragTo = -1;

    private void reportMoved(int from, int to) {
        mAdapter.onItemMoved(from, to);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(ALPHA_FULL);

        if (viewHolder instanceof TouchStateListener) {
            ((TouchStateListener) viewHolder).onItemClear();
        }

        // Example: dragging from 2 via 3 to 4 gives dragFrom 2 and dragTo 4, so one move (2, 4) is
        // reported; dragging back to 2 reports nothing.
        if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
            reportMoved(dragFrom, dragTo);
        }

        dragFrom = dragTo = -1;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The swipe flags are 0, so ItemTouchHelper starts no swipe even though swiping is enabled
        // below.
        return mDrag ? ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) : 0;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Notify the adapter of the move
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Only the first step of a drag sets the start position.
        if (dragFrom == -1) {
            dragFrom = from;
        }
        dragTo = to;
        mAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state is excluded so the row scales up only when a drag or swipe begins;
        // clearView runs the reverse.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof TouchStateListener) {
                ((TouchStateListener) viewHolder).onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    public interface TodoMoveListener {
        boolean onItemMove(int fromPosition, int toPosition);

        boolean onItemMoved(int fromPosition, int toPosition);
    }

    public interface DragStartListener {
        void onStartDrag(String _id, int position, RecyclerView.ViewHolder holder);
    }

    public interface TouchStateListener {
        /**
         * Called when the android.support.v7.widget.helper.ItemTouchHelper first registers an item as
         * being moved or swiped.
         * Implementations should update the item view to indicate it's active state.
         */
        void onItemSelected();

        /**
         * Called when the android.support.v7.widget.helper.ItemTouchHelper has completed the move or swipe, and the active item
         * state should be cleared.
         */
        void onItemClear();
    }
}
