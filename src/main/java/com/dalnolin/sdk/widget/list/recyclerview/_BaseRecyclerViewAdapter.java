/*
 * Base RecyclerView adapter that holds a list of items, surrounds it with an optional single
 * header and footer, and can start paging near the end of the list. Adapter positions put the
 * header at 0, then the items, then the footer. getItemCount, getItemViewType, getItem, set and
 * remove(int) account for that offset, while getData, getIndex and the add methods use raw list
 * indices. No mutator here notifies RecyclerView, so callers must call the notify methods after
 * changing data. Subclasses supply item holders through getNormalItemViewHolder and bind them in
 * onBindNormalItemView.
 */
package com.dalnolin.sdk.widget.list.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public abstract class _BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	protected Context			mContext;
	/**
	 * clear replaces this list, so a reference obtained from getDataList is detached afterwards.
	 */
	protected ArrayList<T>		mArrayData;
	/**
	 * Holds a single holder instance, which is returned each time a footer view is created.
	 */
	protected RecyclerViewFooter mFooterViews;
	protected RecyclerViewHeader mHeaderViews;

    public interface OnItemCountListener {
        void onChangedItemCount();
        void onUpdateList();
    }
	
	/**
	 * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
	 */
	public interface TYPE {
		int HEADER = 0;
		int ITEM = 1;
		int FOOTER = 2;
	}

	public static abstract class BaseRecyclerViewItem extends RecyclerView.ViewHolder {
		public BaseRecyclerViewItem(View itemView) {
			super(itemView);
		}
	}

	public static abstract class RecyclerViewHeader extends RecyclerView.ViewHolder {
		public RecyclerViewHeader(View itemView) {
			super(itemView);
		}
	}

	public static abstract class RecyclerViewFooter extends RecyclerView.ViewHolder {
		public RecyclerViewFooter(View itemView) {
			super(itemView);
		}
	}


	public _BaseRecyclerViewAdapter(Context context)
	{
		mContext = context;
		mArrayData = new ArrayList<T>();
	}


	/**
	 * Replaces any previous header; the new header is counted from the next getItemCount call.
	 */
	public void addHeaderView(RecyclerViewHeader header){
		mHeaderViews = header;
	}
	public void addFooterView(RecyclerViewFooter footer){
		mFooterViews = footer;
	}


	public T getData(int position) {
		return mArrayData.get(position);
	}

	public int getIndex(T infoItem) {
		return mArrayData.indexOf(infoItem);
	}

	public void add(T item) {
		mArrayData.add(item);
	}

	public void add(int index, T item) {
		mArrayData.add(index, item);
	}

	public void addAll(T... item) {
		Collections.addAll(mArrayData, item);
	}

	public void addAll(Collection<? extends T> object) {
		mArrayData.addAll(object);
	}

	/**
	 * index is an adapter position, as in remove. With a header, it is shifted down by one.
	 */
	public void set(int index, T item) {
		// With a header, adapter position 3 maps to list index 2. Without one, the index is used
		// as given.
		if(mHeaderViews!=null) index--;

		mArrayData.set(index, item);
	}

	/**
	 * With a header, adapter position 0 maps to -1 and is ignored, so the header itself cannot be
	 * removed this way.
	 */
	public void remove(int index) {
		if(mHeaderViews!=null) index--;

		if(index>-1) {
			mArrayData.remove(index);
		}
	}

	public void remove(T item) {
		mArrayData.remove(item);
	}

	public void removeAll(Collection<T> object) {
		mArrayData.removeAll(object);
	}

	/**
	 * The list is emptied and then replaced, so a list fetched earlier from getDataList ends up
	 * empty and no longer tied to the adapter.
	 */
	public void clear() {
		mArrayData.clear();
		mArrayData = new ArrayList<T>();
	}

	public ArrayList<T> getDataList() {
		return mArrayData;
	}

	public int getDataCount()
	{
		return mArrayData == null ? 0 : mArrayData.size();
	}

	public boolean getIsLoadMoreLoading() {
		return isMoreLoading;
	}

	public void setLoadMoreLoading(boolean p) {
		isMoreLoading = p;
	}

	/**
	 * Ensures the load-more listener fires only once per load. resetLoadMore or
	 * setLoadMoreLoading(false) clears it.
	 */
	private boolean	isMoreLoading = false;
	/**
	 * These scroll snapshots are package-private and are rewritten on every scroll event.
	 */
	int firstVisibleItem, visibleItemCount, totalItemCount;
	/**
	 * Number of items before the end at which loading is triggered.
	 */
	private int		visibleThreshold = 1;

	public interface OnLoadMoreListener{
		void onLoadMore();
	}

	// Calls the listener once when the list is scrolled near its end, until resetLoadMore() is called.
	public void addBottomLoadMore(final RecyclerView recyclerView, final LinearLayoutManager linearLayoutManager, final OnLoadMoreListener listener){

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				visibleItemCount = recyclerView.getChildCount();
				totalItemCount = linearLayoutManager.getItemCount();
				firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

				// Example: total 20, 5 children on screen and first visible 14 give 20-5=15 and
				// 14+1=15, so loading starts. totalItemCount comes from the layout manager and
				// therefore includes the header and footer positions.
				if (!isMoreLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
					isMoreLoading = true;
					listener.onLoadMore();
				}
			}
		});

	}

	/**
	 * Also resets visibleThreshold to 1. Call it once the loaded items have been added.
	 */
	public void resetLoadMore() {

		isMoreLoading = false;
		visibleThreshold = 1;
	}

	public T getItem(int position) {
		if(mArrayData==null) return null;
		// Adapter positions are shifted by one when a header is present.
		if(mHeaderViews!=null) position--;

		// Positions outside the data, including the header and footer, give null.
		return (mArrayData.size() > position && position > -1) ? mArrayData.get(position) : null;
	}

	/**
	 * Data size plus one each for the header and footer, so 3 items with both give 5.
	 */
	@Override
	public int getItemCount()
	{
		if (mArrayData == null)
			return 0;
		int count = mArrayData.size();
		if (mHeaderViews != null)
		{
			count ++;
		}
		if (mFooterViews != null)
		{
			count ++;
		}
		return count;
	}

	/**
	 * With a header, a footer and 3 items, position 0 is HEADER, 1 to 3 are ITEM and 4 is FOOTER.
	 * Without a header, the footer is at position 3.
	 */
	@Override
	public int getItemViewType(int position) {
		if(mHeaderViews!=null && position==0){
			return TYPE.HEADER;
		} else if( (mHeaderViews!=null && mFooterViews!=null && position==mArrayData.size()+1)
				|| (mHeaderViews==null && mFooterViews!=null && position==mArrayData.size()))
			return TYPE.FOOTER;
		else
			return TYPE.ITEM;
	}

	/**
	 * For header and footer types, the stored holders are returned unchanged and parent is not
	 * used. Item holders come from getNormalItemViewHolder.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;

		switch(viewType){
			case TYPE.HEADER:
				viewHolder=getHeaderViewHolder(parent);
				break;
			case TYPE.FOOTER:
				viewHolder=getFooterViewHolder(parent);
				break;
			default:
				viewHolder=getNormalItemViewHolder(parent);
				break;
		}
		return viewHolder;
	}
	public RecyclerViewHeader getHeaderViewHolder(ViewGroup parent){
		return mHeaderViews;
	}
	public RecyclerViewFooter getFooterViewHolder(ViewGroup parent){
		return mFooterViews;
	}
	/**
	 * Returns null here, so a subclass must override it to supply a holder for item views.
	 */
	public BaseRecyclerViewItem getNormalItemViewHolder(ViewGroup parent){
		return null;
	}


	/**
	 * Dispatches by holder class. Binding the header or footer does nothing.
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		if(holder instanceof RecyclerViewHeader) {
			onBindHeaderView(holder, position);
		} else if(holder instanceof RecyclerViewFooter) {
			onBindFooterView(holder, position);
		} else{
			onBindNormalItemView(holder, position);
		}
	}

	private void onBindHeaderView(RecyclerView.ViewHolder holder, final int position){}
	private void onBindFooterView(RecyclerView.ViewHolder holder, final int position){}
	/**
	 * p is the raw adapter position, still shifted by the header, so getItem(p) returns the
	 * matching data item.
	 */
	public void onBindNormalItemView(final RecyclerView.ViewHolder holder, final int p){}



    /**
     * Resolves a string resource through the context passed to the constructor.
     */
    public String getString(int id){
        return mContext.getString(id);
    }
}
