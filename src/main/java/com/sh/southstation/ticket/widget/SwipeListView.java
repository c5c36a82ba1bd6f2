/*
 * Adds per-row swiping to ListView. onInterceptTouchEvent records the touched row and takes over
 * the gesture once startSwipe sees a horizontal drag. onTouchEvent then moves that row's front
 * view with the finger, and on release snaps it open or shut, updating openedPosition and calling
 * onOpened or onClosed. layoutChildren reapplies the open offset after every layout, because
 * recycled row views would otherwise keep an old translation.
 */
package com.sh.southstation.ticket.widget;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.listener.SwipeListViewListener;

/**
 * ListView whose rows slide open. A row holds a back view (its actions) under a front view with
 * the id "front". Swiping a row to the left slides its front view aside to show the back view,
 * leaving offsetLeft pixels of the front visible. One row is open at a time. A tap on a front view
 * calls onClickFrontView.
 */
public class SwipeListView extends ListView {

	private SwipeListViewListener swipeListViewListener;

	// 打开后前景视图在左边仍可见的宽度（像素）
	private float offsetLeft = 0;

	private int touchSlop;

	/**
	 * Adapter position of the one open row, or INVALID_POSITION when none is open. Only this field
	 * decides which row layoutChildren shows as open.
	 */
	private int openedPosition = INVALID_POSITION;

	// 当前触摸的行
	private View downFrontView;

	private int downPosition = INVALID_POSITION;

	private float downX;

	private float downY;

	/**
	 * Front view translation at touch-down, so dragging an already open row starts from its open
	 * offset instead of jumping to 0.
	 */
	private float downTranslationX;

	/**
	 * True from the moment startSwipe claims the gesture until ACTION_UP or ACTION_CANCEL.
	 */
	private boolean swiping = false;

	private final View.OnClickListener frontClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Works from the clicked view itself, so the position stays correct for recycled rows.
			int position = getPositionForView(v);
			if (swipeListViewListener != null && position != INVALID_POSITION) {
				swipeListViewListener.onClickFrontView(position);
			}
		}
	};

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	/**
	 * 关闭打开的行。可在任何线程调用，视图在主线程上改变。
	 */
	public void closeOpenedItems() {
		// Off the main thread the call re-posts itself and returns at once, so the row closes
		// later.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			post(new Runnable() {
				@Override
				public void run() {
					closeOpenedItems();
				}
			});
			return;
		}
		if (openedPosition != INVALID_POSITION) {
			View front = getFrontView(openedPosition);
			// A row scrolled out of view has no child view. Its state is still cleared, and the
			// next layout shows it closed.
			if (front != null) {
				front.setTranslationX(0);
			}
			int position = openedPosition;
			openedPosition = INVALID_POSITION;
			if (swipeListViewListener != null) {
				swipeListViewListener.onClosed(position, false);
			}
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// 行视图会被复用，所以每次布局都按打开的位置重设前景视图
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(R.id.front);
			// The row being dragged is skipped, so a layout pass during the gesture does not snap
			// it back.
			if (front != null && !(swiping && front == downFrontView)) {
				front.setOnClickListener(frontClickListener);
				front.setTranslationX(first + i == openedPosition ? getOpenX(front) : 0);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			swiping = false;
			downX = ev.getX();
			downY = ev.getY();
			// Empty space gives INVALID_POSITION, which leaves downFrontView null and keeps
			// startSwipe from starting.
			downPosition = pointToPosition((int) downX, (int) downY);
			// 按在别的行上时先关闭打开的行
			if (openedPosition != INVALID_POSITION && openedPosition != downPosition) {
				closeOpenedItems();
			}
			downFrontView = downPosition == INVALID_POSITION ? null : getFrontView(downPosition);
			downTranslationX = downFrontView == null ? 0 : downFrontView.getTranslationX();
		} else if (action == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			// Returning true takes the rest of the gesture away from the row's children, so the
			// front view gets no click.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (!swiping && action == MotionEvent.ACTION_MOVE) {
			// Covers a gesture the list received directly because no child consumed the down
			// event.
			startSwipe(ev);
		}
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		float openX = getOpenX(downFrontView);
		if (action == MotionEvent.ACTION_MOVE) {
			float x = downTranslationX + ev.getX() - downX;
			// Clamped to [openX, 0], so the row slides only left and no further than open.
			// Example: width 300 and offsetLeft 60 give openX -240, and an open row dragged right
			// by 100 sits at -140.
			downFrontView.setTranslationX(Math.max(openX, Math.min(0, x)));
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// With openX -240, releasing at -130 opens the row (it is below -120), and releasing
			// at -100 closes it. If offsetLeft is at least the row width, openX is 0 and the row
			// never opens.
			swiping = false;
			// 滑过一半就打开，否则合上
			if (openX < 0 && downFrontView.getTranslationX() < openX / 2) {
				downFrontView.setTranslationX(openX);
				openedPosition = downPosition;
				if (swipeListViewListener != null) {
					swipeListViewListener.onOpened(downPosition, false);
				}
			} else {
				downFrontView.setTranslationX(0);
				// onClosed fires only when this row had been open; releasing a row that was never
				// open sends nothing.
				if (openedPosition == downPosition) {
					openedPosition = INVALID_POSITION;
					if (swipeListViewListener != null) {
						swipeListViewListener.onClosed(downPosition, false);
					}
				}
			}
		}
		return true;
	}

	/**
	 * 横向移动超过 touchSlop 且多于纵向移动时开始滑动，并取消列表自身的点击和滚动。
	 */
	private boolean startSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (downFrontView != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			swiping = true;
			if (getParent() != null) {
				// Keeps a parent such as a pager from taking over the horizontal drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			// A copy of the event turned into ACTION_CANCEL makes ListView drop its pressed state,
			// pending click and scrolling for this gesture; the copy is recycled afterwards.
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return false;
	}

	private View getFrontView(int position) {
		// Children are indexed from the first visible position, so a position off screen gives
		// null.
		View row = getChildAt(position - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(R.id.front);
	}

	// 打开时前景视图的位移（负数，向左）
	private float getOpenX(View front) {
		return Math.min(0, offsetLeft - front.getWidth());
	}
}
