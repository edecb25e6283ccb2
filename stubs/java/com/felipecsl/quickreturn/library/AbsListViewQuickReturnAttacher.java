package com.felipecsl.quickreturn.library;

import android.widget.AbsListView;

import com.felipecsl.quickreturn.library.widget.AbsListViewScrollTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AbsListViewQuickReturnAttacher of the quick-return library
 * (com.felipecsl.quickreturn.library), a library no registry serves. It becomes the list's scroll
 * listener and hands every scroll event on to the listeners added with addOnScrollListener. No
 * view is moved in and out on scroll (the app attaches none).
 */
public class AbsListViewQuickReturnAttacher implements AbsListView.OnScrollListener {

    private final List<AbsListView.OnScrollListener> onScrollListeners = new ArrayList<>();

    public AbsListViewQuickReturnAttacher(AbsListView listView) {
        listView.setOnScrollListener(this);
    }

    public void addOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListeners.add(listener);
    }

    /**
     * Nothing is attached, so there is nothing to remove; null is accepted.
     */
    public void removeTargetView(AbsListViewScrollTarget targetView) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (AbsListView.OnScrollListener listener : new ArrayList<>(onScrollListeners)) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (AbsListView.OnScrollListener listener : new ArrayList<>(onScrollListeners)) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
