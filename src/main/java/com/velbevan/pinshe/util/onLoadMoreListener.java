package com.velbevan.pinshe.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoading when the list is scrolled down to its last item (to fetch the next page),
 * and onCheckTouchEnd when a scroll comes to rest.
 */
public abstract class onLoadMoreListener extends RecyclerView.OnScrollListener {

    protected abstract void onLoading(int countItem, int lastItem);

    protected abstract void onCheckTouchEnd();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy <= 0 || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int countItem = manager.getItemCount();
        int lastItem = manager.findLastCompletelyVisibleItemPosition();
        if (countItem > 0 && lastItem == countItem - 1) {
            onLoading(countItem, lastItem);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            onCheckTouchEnd();
        }
    }
}
