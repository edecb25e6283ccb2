package com.valnobex.app.listeners;

import android.widget.AbsListView;

/**
 * Scroll listener that asks for the next page when the end of the list comes into view. The page
 * given to the constructor is the one already shown, so the first call asks for the page after it.
 * After a call nothing more is asked until the item count grows, i.e. until that page has arrived.
 */
public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {

    /**
     * Rows that may still lie below the last visible one when the next page is asked for.
     */
    private int visibleThreshold;
    /**
     * Last page asked for (or shown, at the start).
     */
    private int currentPage;
    /**
     * Banner rows the list shows per page; they are left out of the count handed to onLoadMore.
     */
    private int bannersPerPage;
    private int previousTotalItemCount = 0;
    /**
     * True while waiting for the rows of the page asked for; the list starts out waiting for its
     * first rows.
     */
    private boolean loading = true;

    public InfiniteScrollListener(int visibleThreshold, int startPage, int bannersPerPage) {
        this.visibleThreshold = visibleThreshold;
        this.currentPage = startPage;
        this.bannersPerPage = bannersPerPage;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list got shorter (e.g. emptied): start counting again from what it holds now.
        if (totalItemCount < previousTotalItemCount) {
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }

        // The rows of the last page asked for have arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        if (!loading && totalItemCount > 0
                && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, Math.max(0, totalItemCount - bannersPerPage * (currentPage - 1)));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Asks for the given page; totalItemsCount is the number of rows shown without banners.
     */
    public abstract void onLoadMore(int page, int totalItemsCount);
}
