/*
 * Asks a RecyclerView for more items when the user stops scrolling at the end of the list.
 * onScrolled records the item count and the last visible position. onScrollStateChanged compares
 * them once scrolling is idle and then calls onLoadMore.
 */
package com.fenlafen.apkstart.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessOnScrollListener extends RecyclerView.OnScrollListener {
    private LinearLayoutManager linearLayoutManager;

    public EndlessOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    private int lastVisibleItem=0;
    private int totalItemCount;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        totalItemCount = linearLayoutManager.getItemCount();
        lastVisibleItem = linearLayoutManager
                .findLastVisibleItemPosition();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // With 20 items the last index is 19, so 19+1 == 20 fires. Before any scroll both values
        // are 0, and 0+1 never matches.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem+1 ==totalItemCount) {
            onLoadMore();
        }
    }

    abstract public void onLoadMore();
}
