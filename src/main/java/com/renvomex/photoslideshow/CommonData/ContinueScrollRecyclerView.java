/*
 * A scroll listener for paging: once the user scrolls down near the end of a LinearLayoutManager
 * list, it asks for the next page, then stays silent until the item count grows.
 */
package com.renvomex.photoslideshow.CommonData;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once each time the user scrolls down to within a few items of the end. The
 * next call waits until the list has grown.
 */
public abstract class ContinueScrollRecyclerView extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 4;

    private final LinearLayoutManager layoutManager;
    private int previousTotal = 0;
    private boolean loading = false;
    /**
     * Starts at 1, so the first onLoadMore gets 2.
     */
    private int currentPage = 1;

    public ContinueScrollRecyclerView(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int totalItemCount = layoutManager.getItemCount();
        // A load counts as done only when the list has grown; if it adds nothing, no further call
        // is made.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
        }
        // Example: with 20 items and the last visible item at position 16, 16 + 4 >= 20 fires the
        // call. dy > 0 ignores upward scrolls.
        if (!loading && dy > 0 && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount) {
            previousTotal = totalItemCount;
            loading = true;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    public abstract void onLoadMore(int page);
}
