package com.sh.southstation.ticket.listener;

/**
 * Empty implementation of the SwipeListViewListener callbacks that a client such as
 * MyReceiversListActivity leaves out; the row callbacks it writes itself.
 */
public abstract class BaseSwipeListViewListener implements SwipeListViewListener {

	@Override
	public void onChoiceStarted() {
	}

	@Override
	public void onChoiceEnded() {
	}

	@Override
	public void onChoiceChanged(int position, boolean selected) {
	}

	@Override
	public void onFirstListItem() {
	}

	@Override
	public void onLastListItem() {
	}

	@Override
	public int onChangeSwipeMode(int swipeMode) {
		return swipeMode;
	}
}
