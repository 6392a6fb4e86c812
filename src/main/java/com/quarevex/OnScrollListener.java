package com.quarevex;

import android.widget.AbsListView;

/**
 * The list scroll listener of the pages, with the scroll states (SCROLL_STATE_IDLE ...) of the
 * platform's one.
 */
public interface OnScrollListener extends AbsListView.OnScrollListener {
}
