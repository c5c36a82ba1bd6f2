package com.sh.southstation.ticket.listener;

/**
 * Callback used by SwipeListView's clients
 */
public interface SwipeListViewListener {

    /**
     * Called when open animation finishes
     *
     * @param position Position of the item
     * @param toRight  If should be opened toward the right
     */
    void onOpened(int position, boolean toRight);

    /**
     * Called when closed animation finishes
     *
     * @param position   Position of the item
     * @param fromRight  If is closing item towards the right
     */
    void onClosed(int position, boolean fromRight);

    /**
     * Called when the list changed it position
     */
    void onListChanged();

    /**
     * Called when user is moving the item
     *
     * @param position Position of the item
     * @param x        Current position X
     */
    void onMove(int position, float x);

    /**
     * Called when an item starts opening
     *
     * @param position Position of the item
     * @param action   Current swipe action
     * @param right    If is opening toward the right
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * Called when an item starts closing
     *
     * @param position Position of the item
     * @param right    If is closing toward the right
     */
    void onStartClose(int position, boolean right);

    /**
     * Called when user clicks on a front view
     *
     * @param position Position of the item
     */
    void onClickFrontView(int position);

    /**
     * Called when user clicks on back view
     *
     * @param position Position of the item
     */
    void onClickBackView(int position);

    /**
     * Called when dismiss item
     *
     * @param reverseSortedPositions All dismissed positions
     */
    void onDismiss(int[] reverseSortedPositions);

    /**
     * Called when choice mode starts
     */
    void onChoiceStarted();

    /**
     * Called when choice mode ends
     */
    void onChoiceEnded();

    /**
     * Called when user is selecting an item in choice mode
     *
     * @param position Position of the item
     * @param selected If item is selected or not
     */
    void onChoiceChanged(int position, boolean selected);

    /**
     * Called when first item is shown to the user.
     */
    void onFirstListItem();

    /**
     * Called when last item is shown to the user.
     */
    void onLastListItem();

    /**
     * Called before change the swipe mode.
     *
     * @param swipeMode apply the new value of this swipe mode.
     * @return Return the new value of swipe mode to apply.
     */
    int onChangeSwipeMode(int swipeMode);
}
