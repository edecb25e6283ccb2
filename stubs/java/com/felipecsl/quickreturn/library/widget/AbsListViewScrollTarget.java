package com.felipecsl.quickreturn.library.widget;

/**
 * Stand-in for AbsListViewScrollTarget of the quick-return library
 * (com.felipecsl.quickreturn.library.widget), a library no registry serves. The app only declares
 * a field of this type (never assigned) and passes it to removeTargetView.
 */
public class AbsListViewScrollTarget {
}
